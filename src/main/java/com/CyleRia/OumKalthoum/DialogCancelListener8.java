/*
 * Clears player.mShowingTrackInfo when the track info dialog is cancelled, so the player no longer
 * treats the dialog as open.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** OnCancelListener for track info dialog. */
final class DialogCancelListener8 implements DialogInterface.OnCancelListener {
    private final Audio95423 player;

    DialogCancelListener8(Audio95423 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        player.mShowingTrackInfo = false;
    }
}
