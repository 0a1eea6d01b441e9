/*
 * Clears the screen's showingTrackInfo flag when any dialog button is clicked.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Audio95483 audio;
    DialogDismissListener(Audio95483 audio) {
        this.audio = audio;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
