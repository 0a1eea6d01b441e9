/*
 * Clears the Audio94041 screen's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListenerCopy implements DialogInterface.OnCancelListener {
    final Audio94041 audio;
    
    DialogCancelListenerCopy(Audio94041 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
