/*
 * Clears the activity's showingTrackInfo flag when its dialog is cancelled, the same effect the OK
 * click listener has.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94035CancelListener implements DialogInterface.OnCancelListener {
    final Audio94035 audio;

    Audio94035CancelListener(Audio94035 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
