/*
 * Cancelling the dialog clears screen.showingTrackInfo, the same effect a button click has.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogDismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio95413 screen;
    
    DialogDismissCancelListener(Audio95413 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        screen.showingTrackInfo = false;
    }
}
