/*
 * Closes the track info dialog's visible state when the dialog is cancelled, by clearing
 * audio.showingTrackInfo.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio95414 audio;

    ProgressCancelListener(Audio95414 this$0) {
        this.audio = this$0;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
