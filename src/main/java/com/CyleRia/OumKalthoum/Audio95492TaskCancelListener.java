package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 also stops the background task, if one exists.
 */
final class Audio95492TaskCancelListener implements DialogInterface.OnCancelListener {
    final private Audio95492 audio;

    Audio95492TaskCancelListener(Audio95492 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.backgroundTask != null) {
            // Passing true lets the running task be interrupted as well as marked cancelled.
            audio.backgroundTask.cancel(true);
            Audio95492.access$5300(audio);
            Audio95492.access$5000(audio);
            audio.removeDialog(3);
        }
    }
}
