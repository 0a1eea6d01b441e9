/*
 * As a click listener it ignores both the dialog and the button id, and only sets showingTrackInfo
 * to false on the Audio95505 given at construction.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog clears the flag, as cancelling does.
 */
final class Audio95505InfoOkListener implements DialogInterface.OnClickListener {
    final Audio95505 audio;

    Audio95505InfoOkListener(Audio95505 instance) {
        audio = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
