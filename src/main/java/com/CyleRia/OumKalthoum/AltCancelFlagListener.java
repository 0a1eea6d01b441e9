/*
 * Clears showingTrackInfo on Audio95412 when a dialog is cancelled, undoing the true that the
 * track-info paths set before showDialog(2).
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class AltCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio95412 audio;

    AltCancelFlagListener(Audio95412 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
