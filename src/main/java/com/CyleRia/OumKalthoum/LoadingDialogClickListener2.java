/*
 * Ignores both the dialog and which button was pressed; every click only resets
 * Audio95474.showingTrackInfo, so the flag is cleared whichever way the dialog is left.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * A button press closes the dialog the same way a cancel does, by clearing the showing flag.
 */
final class LoadingDialogClickListener2 implements DialogInterface.OnClickListener {
    LoadingDialogClickListener2(Audio95474 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    private final Audio95474 activity;
}
