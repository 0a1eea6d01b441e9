/*
 * The OK counterpart of the cancel listener: pressing OK clears showingTrackInfo so the flag
 * matches the closed dialog.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: the dialog is no longer shown.
 */
final class Audio95475TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio95475 audio;

    Audio95475TrackInfoOkListener(Audio95475 instance) {
        audio = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
