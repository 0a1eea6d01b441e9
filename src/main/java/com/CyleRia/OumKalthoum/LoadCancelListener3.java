/*
 * When the loading dialog is cancelled, this cancels the running info task with interruption
 * allowed, calls two owner helpers and removes dialog 3. If there is no info task, nothing
 * happens.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** Cancels a pending track-info load and dismisses its loading state. */
final class LoadCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio95498 owner;

    LoadCancelListener3(Audio95498 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.infoTask != null) {
            // Passing true lets the task's worker thread be interrupted as well as marked
            // cancelled.
            owner.infoTask.cancel(true);
            Audio95498.access$5300(owner);
            Audio95498.access$5000(owner);
            owner.removeDialog(3);
        }
    }
}
