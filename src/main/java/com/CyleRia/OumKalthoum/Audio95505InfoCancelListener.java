/*
 * Keeps a reference to one Audio95505 and, on cancel, writes false to its showingTrackInfo field;
 * the dialog passed in is never read.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears the flag, so the dialog is no longer shown.
 */
final class Audio95505InfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio95505 audio;

    Audio95505InfoCancelListener(Audio95505 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
