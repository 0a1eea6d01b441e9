/*
 * Cancelling the dialog stops a running metadata load, interrupting it if needed, then clears the
 * task and pending track and removes dialog 3. With no task, a cancel does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio95483 audio;
    TaskCancelListener(Audio95483 audio) {
        this.audio = audio;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.metadataLoadTask != null) {
            audio.metadataLoadTask.cancel(true);
            audio.metadataLoadTask = null;
            audio.pendingTrack = null;
            audio.removeDialog(3);
        }
    }
}
