/*
 * When dialog 3 is cancelled, cancels the running track info task with interruption, clears the
 * task and pending item, and removes the dialog. If no task is set, it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** OnCancelListener for metadata load dialog. */
final class TaskCancelListener6 implements DialogInterface.OnCancelListener {

    private final Audio95423 player;

    TaskCancelListener6(Audio95423 user) {
        this.player = user;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (player.mTrackInfoTask != null) {
            player.mTrackInfoTask.cancel(true);
            player.mTrackInfoTask = null;
            player.mGettingTrackInfo = null;
            player.removeDialog(3);
        }
    }
}
