/*
 * On cancel, for example by the back key, only showingTrackInfo is cleared. That flag is set
 * before dialog 2 is opened. The dialog object itself is not touched here.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog: the dialog is no longer shown.
 */
final class Audio95476TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio95476 audio;

    Audio95476TrackInfoCancelListener(Audio95476 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
