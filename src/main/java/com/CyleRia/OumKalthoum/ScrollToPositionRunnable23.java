/*
 * Applies the activity's trackInfoScrollY to a ScrollView. The field is read when the runnable
 * runs, so the offset saved most recently is the one used.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track info view. It is posted so it runs after
 * layout.
 */
final class ScrollToPositionRunnable23 implements Runnable {
    ScrollToPositionRunnable23(Audio95474 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // x stays 0; only the vertical offset is restored.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio95474 activity;
    private final ScrollView scrollView;
}
