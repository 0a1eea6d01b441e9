package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Second wrapper to pass dialog state reset listener
 */
final class CancelResetListenerB implements DialogInterface.OnCancelListener {
    final Audio95502 audio;

    CancelResetListenerB(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Clear the flag so the info dialog is treated as closed after cancel.
        audio.showingTrackInfo = false;
    }
}
