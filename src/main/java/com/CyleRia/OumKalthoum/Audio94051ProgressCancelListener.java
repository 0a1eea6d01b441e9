/*
 * When the progress dialog is cancelled, the running info task is interrupted with cancel(true),
 * the task and pending item are cleared, and dialog 3 is removed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running info task, if any.
 */
final class Audio94051ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio94051 audio;

    Audio94051ProgressCancelListener(Audio94051 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, the cancel does nothing here, and dialog 3 is not removed by this
        // listener.
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio94051.clearInfoTask(audio);
            Audio94051.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}
