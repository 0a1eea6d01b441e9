/*
 * On cancel of the dialog it listens to, clears showingTrackInfo, the flag set just before dialog
 * 2 is shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelReset implements DialogInterface.OnCancelListener {
    final Audio95488 activity;

    DialogCancelReset(final Audio95488 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
