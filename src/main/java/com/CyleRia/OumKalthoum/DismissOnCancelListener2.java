/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled, so the
 * activity no longer records the track info as showing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DismissOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio95415 activity;

    DismissOnCancelListener2(Audio95415 audio95415) {
        this.activity = audio95415;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
