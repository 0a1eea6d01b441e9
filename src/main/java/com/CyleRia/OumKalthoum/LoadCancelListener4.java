/*
 * When the dialog is cancelled while a track-info task is pending, the task is cancelled with
 * interruption allowed. Its task and item references are cleared and dialog 3 is removed. With no
 * task, nothing happens.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio95503 player;

    LoadCancelListener4(Audio95503 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            this.player.trackInfoTask = null;
            this.player.trackInfoItem = null;
            this.player.removeDialog(3);
        }
    }
}
