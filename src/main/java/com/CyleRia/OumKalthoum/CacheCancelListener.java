package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the refresh task and clears its partial state.
 */
final class CacheCancelListener implements DialogInterface.OnCancelListener {
    final Audio95494 activity;

    CacheCancelListener(Audio95494 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task running the cancel does nothing, and the dialog is left to close itself.
        if (this.activity.cacheRefreshTask != null) {
            this.activity.cacheRefreshTask.cancel(true);
            Audio95494.clearLoadingState(this.activity);
            Audio95494.resetTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
