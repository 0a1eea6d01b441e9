/*
 * Scrolls the given view to the activity's saved track-info offset at x 0, reading
 * trackInfoScrollY when run rather than when created.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class DelayedScrollRunnable implements Runnable {
    final Audio95493 activity;
    final ScrollView scrollView;

    DelayedScrollRunnable(Audio95493 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
