/*
 * Clears showingTrackInfo on any button click, whatever the index i, which matches
 * DialogCancelListener9 for cancel.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener9 implements DialogInterface.OnClickListener{
    @Override
    public final void onClick(DialogInterface dialoginterface, int i){
        player.showingTrackInfo = false;
    }

    DialogClickListener9(Audio95428 audio95428){
        player = audio95428;
    }

    final Audio95428 player;
}
