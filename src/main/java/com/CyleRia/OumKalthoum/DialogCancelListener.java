package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Keeps trackInfoDialogShown false after the info dialog is cancelled, so it is not shown again on
 * its own.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final AudioPlayerActivity activity;

    DialogCancelListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.trackInfoDialogShown = false;
    }
}
