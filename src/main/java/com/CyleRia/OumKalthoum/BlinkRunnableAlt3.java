/*
 * Runnable that alternates the current time view of Audio94060 between visible and invisible, with
 * mPendingDialog holding the phase between runs. It never schedules itself again, so each blink
 * step needs a separate post by the caller.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnableAlt3 implements Runnable {
    final Audio94060 activity;

    BlinkRunnableAlt3(Audio94060 activity) {
        this.activity = activity;
    }

    // Toggles the visibility of the current time view once per run.
    @Override
    public final void run() {
        // With no view, nothing changes, including the flag.
        if (activity.mTimeCurrentView != null) {
            if (activity.mPendingDialog) {
                activity.mTimeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.mTimeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Example: flag true makes the view visible and the flag false, so the following run
            // hides it.
            activity.mPendingDialog = !activity.mPendingDialog;
        }
    }
}
