package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is cancelled with back or a touch outside it.
 */
final class CancelDismissListener implements DialogInterface.OnCancelListener {
    final Audio95485 audio;

    CancelDismissListener(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
