/*
 * Cancelling the dialog interrupts the running info task, drops it and the pending item, and
 * removes dialog 3. With no task running, cancel does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that cancels the info task.
 */
final class CancelTaskListener5 implements DialogInterface.OnCancelListener {
    final Audio94052 audio;

    CancelTaskListener5(Audio94052 service) {
        audio = service;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
