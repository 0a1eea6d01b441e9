/*
 * Clears player.showingTrackInfo when any button of the track info dialog is pressed. The which
 * argument is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** OnClickListener for track info dialog. */
final class DialogClickListenerSecond implements DialogInterface.OnClickListener {
    private final Audio95424 player;

    DialogClickListenerSecond(Audio95424 player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}
