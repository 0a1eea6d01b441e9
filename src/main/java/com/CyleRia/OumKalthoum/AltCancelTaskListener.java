/*
 * On dialog cancel, stops the running track-info task of Audio95412 and clears the task and
 * pending item that the track-info callbacks also use.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class AltCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio95412 audio;

    AltCancelTaskListener(Audio95412 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running the listener does nothing, so dialog 3 is left in place.
        if(this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.pendingTrackItem = null;
            this.audio.trackInfoTask = null;
            this.audio.removeDialog(3);
        }
    }
}
