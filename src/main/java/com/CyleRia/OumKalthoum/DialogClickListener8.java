/*
 * Clears player.mShowingTrackInfo when any button of the track info dialog is pressed. The which
 * argument is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** OnClickListener for track info dialog. */
final class DialogClickListener8 implements DialogInterface.OnClickListener {
    private final Audio95423 player;

    DialogClickListener8(Audio95423 player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.mShowingTrackInfo = false;
    }
}
