/*
 * Cancelling the loading dialog cancels the running infoTask with interruption, clears infoTask
 * and pendingInfoItem, and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelLoadDialogListener implements DialogInterface.OnCancelListener{
    @Override
    public final void onCancel(DialogInterface dialoginterface){
        // With no task running, the listener does nothing, so a repeated cancel has no effect.
        if(player.infoTask != null){
            player.infoTask.cancel(true);
            player.infoTask = null;
            player.pendingInfoItem = null;
            player.removeDialog(3);
        }
    }

    CancelLoadDialogListener(Audio95428 audio95428){
        player = audio95428;
    }

    final Audio95428 player;
}
