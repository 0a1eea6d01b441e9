/*
 * Clears showingTrackInfo when the track info dialog is cancelled, for example with the back
 * button, so Audio94039 no longer treats it as open.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog: the dialog is no longer shown.
 */
final class Audio94039TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio94039 audio;

    Audio94039TrackInfoCancelListener(Audio94039 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
