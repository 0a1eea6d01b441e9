/*
 * Cancelling the dialog interrupts any running track-info task and clears the task, the pending
 * item and dialog id 3; when there is no task it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio95491TaskCancelListener implements DialogInterface.OnCancelListener {
    final private Audio95491 audio;

    Audio95491TaskCancelListener(Audio95491 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
