/*
 * Pressing OK clears showingTrackInfo, the same flag the cancel listener clears, so both ways of
 * closing leave the activity in one state. The button index is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: the dialog is no longer shown.
 */
final class Audio95476TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio95476 audio;

    Audio95476TrackInfoOkListener(Audio95476 instance) {
        audio = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
