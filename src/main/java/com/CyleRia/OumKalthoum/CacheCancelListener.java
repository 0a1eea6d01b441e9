package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the track info task and clears its partial state.
 */
final class CacheCancelListener implements DialogInterface.OnCancelListener {
    final Audio95494 activity;

    CacheCancelListener(Audio95494 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task running the cancel does nothing, and the dialog is left to close itself.
        if (this.activity.m_trackInfoTask != null) {
            this.activity.m_trackInfoTask.cancel(true);
            this.activity.m_trackInfoTask = null;
            this.activity.m_pendingTrackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
