/*
 * Clears the Audio94040 screen's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio94040 audio;

    DialogCancelListener4(Audio94040 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
