/*
 * When the loading dialog is cancelled, this cancels the running track-info task, interrupting it
 * if needed. It also clears trackInfoTask and pendingTrackInfoItem and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelLoadListener3 implements DialogInterface.OnCancelListener {
    final Audio95485 audio;

    CancelLoadListener3(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task is running, cancelling does nothing, and dialog 3 is not removed here.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
