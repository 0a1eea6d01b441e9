/*
 * When the preparation dialog is cancelled, it cancels the running info task, allowing
 * interruption. It then clears the task and the pending item and removes dialog 3. With no task it
 * does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Wrapper to pass dialog cancel + info task state
 */
final class CancelPreparationListener implements DialogInterface.OnCancelListener {
    final Audio95501 audio;

    CancelPreparationListener(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
