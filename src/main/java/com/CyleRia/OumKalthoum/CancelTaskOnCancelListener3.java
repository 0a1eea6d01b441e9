/*
 * When the dialog is cancelled, calls cancel(true) on the Audio95495 screen's currentTask, clears
 * that task and pendingTrackItem, and removes dialog 3. With no current task, nothing happens.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener3 implements DialogInterface.OnCancelListener {

    final Audio95495 audio;

    CancelTaskOnCancelListener3(Audio95495 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.currentTask != null) {
            this.audio.currentTask.cancel(true);
            this.audio.currentTask = null;
            this.audio.pendingTrackItem = null;
            this.audio.removeDialog(3);
        }
    }
}
