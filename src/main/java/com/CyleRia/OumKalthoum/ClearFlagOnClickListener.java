/*
 * Clears Audio95487's showingTrackInfo flag on a dialog button click; which is ignored, so every
 * button has the same effect.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio95487 audio;

    ClearFlagOnClickListener(Audio95487 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
