/*
 * Clears showingTrackInfo when the dialog is cancelled, for example by the back key, so the
 * activity no longer treats the dialog as open.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog: the dialog is no longer shown.
 */
final class Audio95482TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio95482 audio;

    Audio95482TrackInfoCancelListener(Audio95482 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
