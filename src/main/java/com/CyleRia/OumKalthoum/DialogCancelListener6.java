/*
 * Clears the activity's mShowingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {
    final Audio94058 activity;

    DialogCancelListener6(Audio94058 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.mShowingTrackInfo = false;
    }
}
