/*
 * Clears the Audio95495 screen's showingTrackInfo flag when the dialog it listens to is cancelled;
 * nothing else changes.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

    final Audio95495 audio;

    DismissCancelListener(Audio95495 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
