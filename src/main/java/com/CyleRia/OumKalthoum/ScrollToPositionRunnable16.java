/*
 * Scrolls the given view to the activity's saved vertical offset, read when run rather than when
 * built; the horizontal offset is always 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable16 implements Runnable {
    ScrollToPositionRunnable16(Audio95472 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio95472 activity;
    private final ScrollView scrollView;
}
