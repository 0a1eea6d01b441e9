/*
 * When the progress dialog is cancelled, it cancels the running metadata lookup and tidies up
 * after it.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ProgressCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio95414 audio;

    ProgressCancelTaskListener(Audio95414 this$0) {
        this.audio = this$0;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // Only an active lookup is touched. cancel(true) may interrupt it, and clearing the task
        // and item stops a late result from being treated as pending.
        if (this.audio.metadataTask != null) {
            this.audio.metadataTask.cancel(true);
            this.audio.metadataTask = null;
            this.audio.gettingTrackItem = null;
            this.audio.removeDialog(3);
        }
    }
}
