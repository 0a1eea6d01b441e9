/*
 * Any button click on the dialog clears mShowingTrackInfo on Audio94060, matching what
 * CancelFlagListener2 does on cancel.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ClickFlagListener2 implements DialogInterface.OnClickListener {
    final Audio94060 audio;

    ClickFlagListener2(Audio94060 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog,int which) {
        this.audio.mShowingTrackInfo = false;
    }
}
