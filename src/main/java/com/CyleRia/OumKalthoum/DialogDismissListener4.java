/*
 * Cancelling the dialog clears showingTrackInfo, just as the button click listener does.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogDismissListener4
    implements DialogInterface.OnCancelListener {

    final Audio94055 player;

    DialogDismissListener4(Audio94055 audio94055) {
        player = audio94055;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        player.showingTrackInfo = false;
    }
}
