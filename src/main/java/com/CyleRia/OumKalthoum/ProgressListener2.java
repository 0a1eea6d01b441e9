/*
 * Toggles the current-time view between visible and invisible each time it runs, so running it
 * repeatedly makes the time blink.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Blinks Audio94054's current time view: each tick toggles its visibility.
 */
final class ProgressListener2 implements Runnable {
    final Audio94054 activity;

    ProgressListener2(Audio94054 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A null view makes the tick do nothing instead of throwing.
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setVisibility(
                    activity.timeCurrentView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
