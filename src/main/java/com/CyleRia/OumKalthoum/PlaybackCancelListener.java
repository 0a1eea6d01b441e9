/*
 * Clears the screen's showingTrackInfo flag when the dialog is cancelled, for example with the
 * back key.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Audio95483 audio;
    PlaybackCancelListener(Audio95483 audio) {
        this.audio = audio;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
