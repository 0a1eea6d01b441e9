/*
 * Clears trackInfoDialogShown when the dialog is cancelled, so the activity no longer treats that
 * dialog as open.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio95493 activity;

    DialogCancelListener(Audio95493 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.trackInfoDialogShown = false;
    }
}
