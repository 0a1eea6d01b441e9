package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the info task and cleans up.
 */
final class CancelLoadListener3 implements DialogInterface.OnCancelListener {
    final Audio95485 audio;

    CancelLoadListener3(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when no task was started, and dialog 3 then stays up.
        if (audio.infoTask != null) {
            // cancel(true) may interrupt the worker thread, not just mark the task as cancelled.
            audio.infoTask.cancel(true);
            Audio95485.access$5300(audio);
            Audio95485.access$5000(audio);
            audio.removeDialog(3);
        }
    }
}
