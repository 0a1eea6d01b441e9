/*
 * Clears audio.showingTrackInfo when the user clicks the dialog's button, marking the track info
 * as no longer shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ProgressOkListener implements DialogInterface.OnClickListener {
    final Audio95414 audio;

    ProgressOkListener(Audio95414 this$0) {
        this.audio = this$0;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
