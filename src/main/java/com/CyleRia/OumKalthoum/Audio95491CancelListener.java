/*
 * When its dialog is cancelled, this clears the activity's showingTrackInfo flag so the flag
 * matches the dismissed dialog.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio95491CancelListener implements DialogInterface.OnCancelListener {
    final private Audio95491 audio;

    Audio95491CancelListener(Audio95491 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
