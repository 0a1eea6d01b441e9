/*
 * Stops Audio95474's running info load when loading dialog 3 is cancelled, and clears both the
 * task and its pending item.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancels the pending track info task when the loading dialog is dismissed.
 */
final class TrackLoadCancelListener2 implements DialogInterface.OnCancelListener {
    TrackLoadCancelListener2(Audio95474 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task running, nothing happens and dialog 3 is not removed here.
        if (activity.currentTask != null)
            {
            // Interrupts the task thread too, then drops the reference so a later request starts
            // fresh.
            activity.currentTask.cancel(true);

            activity.currentTask = null;
            // The pending item goes with its task, so neither remains after a cancel.
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
            }
    }

    private final Audio95474 activity;
}
