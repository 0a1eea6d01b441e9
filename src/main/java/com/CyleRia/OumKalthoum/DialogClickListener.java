/*
 * Clears trackInfoDialogShown on any button press; which is ignored, so every button has the same
 * effect on the flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio95493 activity;

    DialogClickListener(Audio95493 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.trackInfoDialogShown = false;
    }
}
