/*
 * Clears mShowingTrackInfo on Audio94060 when a dialog is cancelled, undoing the true set before
 * showDialog(2).
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {
    final Audio94060 audio;

    CancelFlagListener2(Audio94060 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.mShowingTrackInfo = false;
    }
}
