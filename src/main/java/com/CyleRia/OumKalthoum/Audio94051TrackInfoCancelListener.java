/*
 * A cancel of the track info dialog, by back press or outside touch, clears Audio94051's
 * showingTrackInfo, the same as the OK button does.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog: the dialog is no longer shown.
 */
final class Audio94051TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio94051 audio;

    Audio94051TrackInfoCancelListener(Audio94051 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
