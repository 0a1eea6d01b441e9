/*
 * Clears the Audio95496 screen's showingTrackInfo flag when the dialog it listens to is cancelled;
 * nothing else changes.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DismissCancelListenerAlt implements DialogInterface.OnCancelListener {

    final Audio95496 audio;

    DismissCancelListenerAlt(Audio95496 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
