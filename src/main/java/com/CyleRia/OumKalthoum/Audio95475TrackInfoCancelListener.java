/*
 * When the track info dialog is dismissed by back or an outside touch, showingTrackInfo is cleared
 * so the flag matches the closed dialog.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog: the dialog is no longer shown.
 */
final class Audio95475TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio95475 audio;

    Audio95475TrackInfoCancelListener(Audio95475 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
