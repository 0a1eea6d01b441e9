/*
 * Clears the player's showingTrackInfo flag on a dialog button click. The which argument is
 * ignored, so every button does the same.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogOkListener3 implements DialogInterface.OnClickListener {
    final Audio95503 player;

    DialogOkListener3(Audio95503 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
