/*
 * A click on any dialog button clears showingTrackInfo, whichever button index is passed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener5
    implements DialogInterface.OnClickListener {

    final Audio94055 player;

    DialogClickListener5(Audio94055 audio94055) {
        player = audio94055;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        player.showingTrackInfo = false;
    }
}
