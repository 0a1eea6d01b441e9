/*
 * On a click of any dialog button, whatever the which value, clears showingTrackInfo on audio and
 * does nothing else.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Second wrapper to pass dialog OK listener
 */
final class DialogOkListenerB implements DialogInterface.OnClickListener {
    final Audio95502 audio;

    DialogOkListenerB(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
