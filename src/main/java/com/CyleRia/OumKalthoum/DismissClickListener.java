package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a dialog button is pressed, whichever button it is.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    final Audio95485 audio;

    DismissClickListener(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
