/*
 * Clears the Audio95496 screen's showingTrackInfo flag on any click in its dialog, whichever
 * button was pressed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DismissClickListenerAlt implements DialogInterface.OnClickListener {

    final Audio95496 audio;

    DismissClickListenerAlt(Audio95496 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
