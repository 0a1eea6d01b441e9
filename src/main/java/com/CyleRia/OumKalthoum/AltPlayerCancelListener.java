/*
 * When the dialog is cancelled, stops a running info task with interruption, then clears the
 * pending item and the task before removing dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class AltPlayerCancelListener
    implements DialogInterface.OnCancelListener {

    final Audio94055 player;

    AltPlayerCancelListener(Audio94055 audio94055) {
        player = audio94055;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // With no task running, the cancel does nothing.
        if (player.infoTask != null) {
            player.infoTask.cancel(true);
            player.pendingItem = null;
            player.infoTask = null;
            player.removeDialog(3);
        }
    }
}
