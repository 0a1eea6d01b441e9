/*
 * Clears the activity's showing-track-info flag when the attached dialog is cancelled, so the info
 * is no longer treated as on screen.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class LoadingDialogCancelListener implements DialogInterface.OnCancelListener {
    LoadingDialogCancelListener(Audio95472 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    private final Audio95472 activity;
}
