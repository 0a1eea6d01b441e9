/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with x fixed at 0, reading the
 * value when run rather than when built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable {
    final ScrollView view;
    final Audio94035 audio;

    ScrollToPositionTask4(Audio94035 instance, ScrollView scrollView) {
        audio = instance;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
