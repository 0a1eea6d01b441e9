/*
 * Any button click on the dialog, whatever its which value, clears screen.showingTrackInfo.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener6 implements DialogInterface.OnClickListener {
    final Audio95413 screen;
    
    DialogClickListener6(Audio95413 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        screen.showingTrackInfo = false;
    }
}
