/*
 * Has the same single effect as LoadingDialogClickListener2: both set Audio95474.showingTrackInfo
 * to false, so a back press and a button press leave the activity in the same state.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears the showing flag when dialog 2 is cancelled, so it is not treated as still open.
 */
final class LoadingDialogCancelListener2 implements DialogInterface.OnCancelListener {
    LoadingDialogCancelListener2(Audio95474 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    private final Audio95474 activity;
}
