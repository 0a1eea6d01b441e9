/*
 * Clears audio's showingTrackInfo flag when the dialog it is attached to is cancelled; nothing
 * else changes.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Wrapper to pass dialog state reset listener
 */
final class CancelResetListener implements DialogInterface.OnCancelListener {
    final Audio95501 audio;

    CancelResetListener(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
