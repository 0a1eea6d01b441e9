/*
 * Cancels Audio95487's running task when a dialog is canceled, then clears the task reference and
 * its pending track item and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class AbortLoadOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95487 audio;

    AbortLoadOnCancelListener(Audio95487 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task running this does nothing, so repeated cancels are harmless.
        if (this.audio.currentTask != null) {
            this.audio.currentTask.cancel(true);
            this.audio.currentTask = null;
            this.audio.pendingTrackItem = null;
            this.audio.removeDialog(3);
        }
    }
}
