/*
 * Clears the Audio94040 screen's showingTrackInfo flag on any button click, whatever the value of
 * which.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Audio94040 audio;

    DialogClickListener3(Audio94040 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
