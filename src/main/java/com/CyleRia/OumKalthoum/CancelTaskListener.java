/*
 * When the dialog it listens to is cancelled, stops any running track-info task, clears it and the
 * pending track, and removes dialog 3; with no task running nothing happens.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio95493 activity;

    CancelTaskListener(Audio95493 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.pendingTrack = null;
            this.activity.removeDialog(3);
        }
    }
}
