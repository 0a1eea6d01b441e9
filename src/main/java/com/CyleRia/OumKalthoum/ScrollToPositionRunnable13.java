/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY with x kept at 0; a value
 * reset to 0 lands at the top.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable13 implements Runnable {
    final Audio95415 activity;
    final ScrollView scroll;

    ScrollToPositionRunnable13(Audio95415 audio95415, ScrollView scrollView) {
        this.activity = audio95415;
        this.scroll = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scroll.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
