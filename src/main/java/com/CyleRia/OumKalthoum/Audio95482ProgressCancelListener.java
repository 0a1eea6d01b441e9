/*
 * Interrupts the running task with cancel(true), then clears the pending task and item on
 * Audio95482 and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running info task, if any.
 */
final class Audio95482ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio95482 audio;

    Audio95482ProgressCancelListener(Audio95482 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task pending, the cancel leaves the fields and the dialog as they are.
        if (audio.pendingLoadTask != null) {
            audio.pendingLoadTask.cancel(true);
            audio.pendingLoadTask = null;
            audio.pendingTrackItem = null;
            audio.removeDialog(3);
        }
    }
}
