/*
 * Clears Audio95487's showingTrackInfo flag when a dialog is canceled, whether by back press or
 * outside touch.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95487 audio;

    ClearFlagOnCancelListener(Audio95487 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
