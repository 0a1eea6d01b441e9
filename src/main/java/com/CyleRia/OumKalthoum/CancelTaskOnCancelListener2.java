/*
 * Cancelling the dialog stops the owner's loadTask with interruption allowed, clears it together
 * with pendingItem, and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio95478 owner;

    CancelTaskOnCancelListener2(Audio95478 a) { owner = a; }

    @Override
    public final void onCancel(DialogInterface d) {
        // All of these steps are skipped when no load task is running.
        if (owner.loadTask != null) {
            owner.loadTask.cancel(true);
            owner.pendingItem = null;
            owner.loadTask = null;
            owner.removeDialog(3);
        }
    }
}
