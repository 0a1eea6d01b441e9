package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** Clears the track-info visibility flag when a track-info dialog button is clicked. */
final class ResetPlayingClickListener implements DialogInterface.OnClickListener {
    final Audio95498 owner;

    ResetPlayingClickListener(Audio95498 owner) {
        this.owner = owner;
    }

    /**
     * Any button resets the flag; which one was pressed is not checked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
