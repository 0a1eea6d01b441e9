/*
 * Clears the Audio94041 screen's showingTrackInfo flag on any dialog button click, whatever the
 * value of which.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListenerCopy implements DialogInterface.OnClickListener {
    final Audio94041 audio;
    
    DialogClickListenerCopy(Audio94041 audio2) {
        this.audio = audio2;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
