/*
 * When the dialog is cancelled, this stops the owner's pending task with interruption allowed,
 * clears the task and its item, and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95477 owner;

    CancelTaskOnCancelListener(Audio95477 a) { owner = a; }

    @Override
    public final void onCancel(DialogInterface d) {
        // If no task is pending, cancelling does nothing and dialog 3 is left as it is.
        if (owner.pendingTask != null) {
            owner.pendingTask.cancel(true);
            owner.pendingTask = null;
            owner.pendingItem = null;
            owner.removeDialog(3);
        }
    }
}
