/*
 * When the dialog is cancelled and an infoTask exists, cancels the task with interruption, clears
 * infoTask and gettingTrackItem, and removes dialog 3. Without a task it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class TaskCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio94040 audio;

    TaskCancelListener4(Audio94040 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.infoTask = null;
            this.audio.gettingTrackItem = null;
            this.audio.removeDialog(3);
        }
    }
}
