/*
 * When the dialog this listener is attached to is cancelled, interrupts any running infoTask and
 * clears it together with pendingItem, then removes dialog 3; with no task running it does
 * nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelLoadOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio95415 activity;

    CancelLoadOnCancelListener2(Audio95415 audio95415) {
        this.activity = audio95415;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
