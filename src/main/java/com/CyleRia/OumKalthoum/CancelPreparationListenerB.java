/*
 * When the preparation dialog is cancelled, it cancels audio's info task, allowing interruption.
 * It then clears the task and currentItem and removes dialog 3. With no task it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Second wrapper to pass dialog cancel + info task state
 */
final class CancelPreparationListenerB implements DialogInterface.OnCancelListener {
    final Audio95502 audio;

    CancelPreparationListenerB(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.currentItem = null;
            audio.removeDialog(3);
        }
    }
}
