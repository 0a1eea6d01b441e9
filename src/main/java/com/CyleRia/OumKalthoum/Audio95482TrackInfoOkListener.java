/*
 * Clears showingTrackInfo on Audio95482 when the positive button is clicked; the dialog and the
 * which argument are ignored, and closing is left to the dialog.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: the dialog is no longer shown.
 */
final class Audio95482TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio95482 audio;

    Audio95482TrackInfoOkListener(Audio95482 instance) {
        audio = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
