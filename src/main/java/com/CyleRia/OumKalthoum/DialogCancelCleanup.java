/*
 * On cancel, any running currentTask is cancelled with interruption allowed, then currentTask and
 * pendingItem are cleared and dialog 3 removed; with no task set, cancelling does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelCleanup implements DialogInterface.OnCancelListener {
    final Audio95488 activity;

    DialogCancelCleanup(final Audio95488 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
