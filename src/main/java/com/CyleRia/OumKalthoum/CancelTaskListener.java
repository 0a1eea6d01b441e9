package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog interrupts the running track info task and dismisses dialog 3.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final AudioPlayerActivity activity;

    CancelTaskListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a task there is nothing to interrupt and the dialog is left to close on its own.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            AudioPlayerActivity.access$5300(this.activity);
            AudioPlayerActivity.access$5000(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
