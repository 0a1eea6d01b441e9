/*
 * Clears showingTrackInfo on the activity for any button click, whatever index which holds.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94035OkListener implements DialogInterface.OnClickListener {
    final Audio94035 audio;

    Audio94035OkListener(Audio94035 instance) {
        audio = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
