/*
 * Clears the screen's showingTrackInfo flag when any button of the dialog is clicked, whichever
 * one it is.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class PlayerDialogDismissListener implements DialogInterface.OnClickListener {
    final Audio95484 audio;
    PlayerDialogDismissListener(Audio95484 audio) {
        this.audio = audio;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
