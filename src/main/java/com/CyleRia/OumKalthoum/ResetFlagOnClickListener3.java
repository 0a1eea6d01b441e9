/*
 * Clears Audio95486's showingTrackInfo flag on any dialog button click; which is ignored, so all
 * buttons act alike.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ResetFlagOnClickListener3 implements DialogInterface.OnClickListener {
    final Audio95486 audio;

    ResetFlagOnClickListener3(Audio95486 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
