/*
 * Scrolls the given view to the activity's trackInfoScrollY offset, reading that value when it
 * runs rather than when it is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class Audio95491ScrollRunnable implements Runnable {
    final private Audio95491 audio;
    final private ScrollView scrollView;

    Audio95491ScrollRunnable(Audio95491 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
