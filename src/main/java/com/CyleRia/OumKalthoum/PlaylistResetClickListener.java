package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** Clears the track-info visibility flag when a track-info dialog button is clicked. */
final class PlaylistResetClickListener implements DialogInterface.OnClickListener {
    final Audio95499 owner;

    PlaylistResetClickListener(Audio95499 owner) {
        this.owner = owner;
    }

    /**
     * Every button resets the flag, whatever which is.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
