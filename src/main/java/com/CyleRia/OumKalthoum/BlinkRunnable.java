/*
 * On each run, flips the current-time view between visible and invisible, using pendingStart as
 * the phase; it does nothing while the view is null.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio95481 activity;
    BlinkRunnable(Audio95481 activity) { this.activity = activity; }
    @Override public void run() {
        if (activity.currentTimeView != null) {
            if (activity.pendingStart) activity.currentTimeView.setVisibility(View.VISIBLE);
            else activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.pendingStart = !activity.pendingStart;
        }
    }
}
