/*
 * Clears showingTrackInfo on cancel. That is the flag the track-info tasks set to true before
 * calling showDialog(2).
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener9 implements DialogInterface.OnCancelListener{
    @Override
    public final void onCancel(DialogInterface dialoginterface){
        player.showingTrackInfo = false;
    }

    DialogCancelListener9(Audio95428 audio95428){
        player = audio95428;
    }

    final Audio95428 player;
}
