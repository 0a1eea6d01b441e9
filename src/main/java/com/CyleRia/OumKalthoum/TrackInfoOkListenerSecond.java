/*
 * Clears Audio94053's showingTrackInfo flag on the track info dialog's OK button, mirroring
 * TrackInfoCancelListenerSecond.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button for Audio94053: the dialog is no longer shown.
 */
final class TrackInfoOkListenerSecond implements DialogInterface.OnClickListener {
    final Audio94053 audio;

    TrackInfoOkListenerSecond(Audio94053 plugin) {
        audio = plugin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
