/*
 * Clears the activity's showingTrackInfo flag whenever the dialog carrying this listener is
 * cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DismissOnCancelListenerTwo implements DialogInterface.OnCancelListener {
    final Audio95416 activity;

    DismissOnCancelListenerTwo(Audio95416 audio95416) {
        this.activity = audio95416;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
