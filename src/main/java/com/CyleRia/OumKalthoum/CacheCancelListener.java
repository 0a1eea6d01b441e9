package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the refresh task and clears its partial state.
 */
final class CacheCancelListener implements DialogInterface.OnCancelListener {
    final PlayerActivity6 activity;

    CacheCancelListener(PlayerActivity6 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task running the cancel does nothing, and the dialog is left to close itself.
        if (this.activity.cacheRefreshTask != null) {
            this.activity.cacheRefreshTask.cancel(true);
            PlayerActivity6.clearLoadingState(this.activity);
            PlayerActivity6.resetTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
