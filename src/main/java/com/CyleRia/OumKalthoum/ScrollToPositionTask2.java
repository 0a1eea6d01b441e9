/*
 * Scrolls the given view to the vertical offset in trackInfoScrollY, read when run executes rather
 * than when the task is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Audio95488 activity;
    final ScrollView view;

    ScrollToPositionTask2(final Audio95488 activity, final ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
