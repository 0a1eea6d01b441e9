/*
 * Clears the player's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * key, so the flag matches the screen.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio95503 player;

    DialogCancelListener3(Audio95503 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
