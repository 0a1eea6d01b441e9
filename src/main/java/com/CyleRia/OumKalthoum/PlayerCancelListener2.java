/*
 * Cancelling the dialog aborts Audio94054's metadata task with interruption, forgets the pending
 * item and removes dialog 3; with no task running it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class PlayerCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio94054 activity;

    PlayerCancelListener2(Audio94054 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.metadataTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
