/*
 * Restores the vertical scroll of the given ScrollView from Audio95416's trackInfoScrollY, always
 * at horizontal offset 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnableTwo implements Runnable {
    final Audio95416 activity;
    final ScrollView scroll;

    ScrollToPositionRunnableTwo(Audio95416 audio95416, ScrollView scrollView) {
        this.activity = audio95416;
        this.scroll = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scroll.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
