/*
 * Scrolls the given view to the Audio95492 activity's saved track-info offset at x 0, reading
 * trackInfoScrollY at run time rather than at construction.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Audio95492 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio95492 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
