package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** Clears the track-info visibility flag when the track-info dialog is cancelled. */
final class PlaybackCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio95498 owner;

    PlaybackCancelListener2(Audio95498 owner) {
        this.owner = owner;
    }

    /**
     * Cancelling by back press or an outside touch does not reach the click listener, so the flag
     * is reset here too.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
