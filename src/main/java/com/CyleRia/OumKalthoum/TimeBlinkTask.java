/*
 * Flips the current time view between shown and hidden once per run, using the activity's
 * pendingStart flag as the blink phase.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles Audio95480's current time view each run, so repeated runs make it blink.
 */
final class TimeBlinkTask implements Runnable {
    final Audio95480 activity;

    TimeBlinkTask(Audio95480 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // While the view is absent, nothing happens and the flag keeps its value.
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(activity.pendingStart ? View.VISIBLE : View.INVISIBLE);
            activity.pendingStart = !activity.pendingStart;
        }
    }
}
