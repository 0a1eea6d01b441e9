/*
 * If a load task is running when the dialog is cancelled, it cancels the task with interruption,
 * drops the task and pending track, and removes dialog 3; otherwise the cancel has no effect.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
    final Audio95481 activity;
    CancelLoadListener2(Audio95481 activity) { this.activity = activity; }
    @Override public void onCancel(DialogInterface dialog) {
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.pendingTrack = null;
            activity.removeDialog(3);
        }
    }
}
