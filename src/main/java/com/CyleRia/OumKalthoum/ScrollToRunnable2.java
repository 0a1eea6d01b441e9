/*
 * Scrolls the track-info view to screen.trackInfoScrollY, reading the value when run rather than
 * when built, so posting it picks up any later change.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
    final ScrollView scrollView;

    final Audio95413 screen;

    ScrollToRunnable2(Audio95413 screen, ScrollView scrollView) {
        this.screen = screen;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, screen.trackInfoScrollY);
    }
}
