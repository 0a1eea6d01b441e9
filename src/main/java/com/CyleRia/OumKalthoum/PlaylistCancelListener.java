package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** Clears the track-info visibility flag when Audio95499 dismisses its metadata page. */
final class PlaylistCancelListener implements DialogInterface.OnCancelListener {
    final Audio95499 owner;

    PlaylistCancelListener(Audio95499 owner) {
        this.owner = owner;
    }

    /**
     * Cancelling does not reach the click listener, so the flag is also reset here.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
