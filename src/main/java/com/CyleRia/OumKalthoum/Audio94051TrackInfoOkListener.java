/*
 * The OK button clears Audio94051's showingTrackInfo. The cancel listener clears the same flag, so
 * either way of closing the dialog leaves it false.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: the dialog is no longer shown.
 */
final class Audio94051TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio94051 audio;

    Audio94051TrackInfoOkListener(Audio94051 instance) {
        audio = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
