/*
 * Clears Audio94053's showingTrackInfo flag on cancel, matching what TrackInfoOkListenerSecond
 * does for the OK button.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling Audio94053's track info dialog: the dialog is no longer shown.
 */
final class TrackInfoCancelListenerSecond implements DialogInterface.OnCancelListener {
    final Audio94053 audio;

    TrackInfoCancelListenerSecond(Audio94053 plugin) {
        audio = plugin;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
