/*
 * Stops the background track info request when the user dismisses the progress dialog, and clears
 * the state that marks a request as pending.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running info task, if any.
 */
final class Audio94039TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio94039 audio;

    Audio94039TrackInfoProgressCancelListener(Audio94039 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no running task, none of the fields below are touched.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(Audio94039.GETTING_TRACK_INFO_DIALOG);
        }
    }
}
