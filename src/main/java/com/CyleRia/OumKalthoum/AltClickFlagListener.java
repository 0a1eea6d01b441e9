/*
 * Any button click on the dialog clears showingTrackInfo on Audio95412, the same effect
 * AltCancelFlagListener has on cancel.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class AltClickFlagListener implements DialogInterface.OnClickListener {
    final Audio95412 audio;

    AltClickFlagListener(Audio95412 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog,int which) {
        this.audio.showingTrackInfo = false;
    }
}
