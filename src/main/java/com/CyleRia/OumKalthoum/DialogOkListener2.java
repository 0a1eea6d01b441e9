/*
 * On a click of any dialog button, whatever the which value, clears showingTrackInfo on audio and
 * does nothing else.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Wrapper to pass dialog OK listener
 */
final class DialogOkListener2 implements DialogInterface.OnClickListener {
    final Audio95501 audio;

    DialogOkListener2(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
