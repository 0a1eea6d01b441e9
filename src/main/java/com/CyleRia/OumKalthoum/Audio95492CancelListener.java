/*
 * When its dialog is cancelled, this clears the activity's showingTrackInfo flag so the flag
 * matches the dismissed dialog.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio95492CancelListener implements DialogInterface.OnCancelListener {
    final private Audio95492 audio;

    Audio95492CancelListener(Audio95492 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
