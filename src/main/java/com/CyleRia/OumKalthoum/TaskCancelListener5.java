/*
 * Cancelling the dialog cancels the running track-info task with interruption, clears the task and
 * pending item, and removes dialog 3; with no task running it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class TaskCancelListener5 implements DialogInterface.OnCancelListener {
    final Audio95413 screen;
    
    TaskCancelListener5(Audio95413 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (screen.trackInfoTask != null) {
            screen.trackInfoTask.cancel(true);
            screen.trackInfoTask = null;
            screen.pendingTrackInfoItem = null;
            screen.removeDialog(3);
        }
    }
}
