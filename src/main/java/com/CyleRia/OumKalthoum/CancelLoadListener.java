/*
 * When the dialog is cancelled while a load task exists, it cancels the task with interruption,
 * clears the task and pending track, and removes dialog 3; with no task, it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio95480 activity;
    CancelLoadListener(Audio95480 activity) { this.activity = activity; }
    @Override public void onCancel(DialogInterface dialog) {
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.pendingTrack = null;
            activity.removeDialog(3);
        }
    }
}
