/*
 * Dialog button listener that sets the given Audio95495 activity's showingTrackInfo flag to false
 * on every button press, whichever button was pressed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a button of the info dialog is pressed.
 */
final class Audio95495DismissClickListener implements DialogInterface.OnClickListener {

    final Audio95495 audio;

    Audio95495DismissClickListener(Audio95495 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
