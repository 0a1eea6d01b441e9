/*
 * When its dialog is cancelled, interrupts the running infoTask, clears infoTask and infoItem and
 * removes dialog 3; if infoTask is already null, nothing at all happens.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelLoadOnCancelListenerTwo implements DialogInterface.OnCancelListener {
    final Audio95416 activity;

    CancelLoadOnCancelListenerTwo(Audio95416 audio95416) {
        this.activity = audio95416;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.infoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
