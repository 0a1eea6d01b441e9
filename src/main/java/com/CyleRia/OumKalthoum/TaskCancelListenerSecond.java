/*
 * When dialog 3 is cancelled, cancels the running track info task with interruption, clears
 * currentTask and pendingItem, and removes the dialog. If no task is set, it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** OnCancelListener for metadata load dialog. */
final class TaskCancelListenerSecond implements DialogInterface.OnCancelListener {

    private final Audio95424 player;

    TaskCancelListenerSecond(Audio95424 user) {
        this.player = user;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (player.currentTask != null) {
            player.currentTask.cancel(true);
            player.currentTask = null;
            player.pendingItem = null;
            player.removeDialog(3);
        }
    }
}
