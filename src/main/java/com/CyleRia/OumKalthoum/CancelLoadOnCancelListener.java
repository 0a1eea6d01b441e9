/*
 * Cancels Audio95486's running track info task when a dialog is canceled, then clears the task and
 * its pending item and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelLoadOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95486 audio;

    CancelLoadOnCancelListener(Audio95486 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task pending, the cancel does nothing.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.pendingTrackInfoItem = null;
            this.audio.removeDialog(3);
        }
    }
}
