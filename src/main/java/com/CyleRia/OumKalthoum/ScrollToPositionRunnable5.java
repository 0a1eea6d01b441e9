/*
 * Scrolls the given view to m_trackInfoScrollY, read when the runnable runs, with the horizontal
 * offset always 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final Audio95494 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable5(Audio95494 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.m_trackInfoScrollY);
    }
}
