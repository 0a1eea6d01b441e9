/*
 * Cancel listener that, when a track info task is set, cancels it, clears the task and pending
 * item, and removes dialog 3; with no task set, cancelling changes nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio94058 activity;

    DialogCancelTaskListener(Audio94058 activity) {
        this.activity = activity;
    }

    // Cancelling the loading dialog stops the running track info task.
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.currentTask != null) {
            // cancel(true) allows the worker thread to be interrupted; the fields are nulled so no
            // reference to the cancelled request remains.
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
