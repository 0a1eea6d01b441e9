/*
 * When the metadata loading dialog is cancelled, this interrupts the fetch task, drops the owner's
 * references to it and to its item, and removes dialog 3. With no task, nothing happens.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** Cancels a pending Audio95499 metadata fetch and dismisses its loading dialog. */
final class PlaylistLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio95499 owner;

    PlaylistLoadCancelListener(Audio95499 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.metadataLoadTask != null) {
            owner.metadataLoadTask.cancel(true);
            // Cleared after cancelling, so the owner fields no longer point at the cancelled
            // fetch.
            owner.metadataLoadTask = null;
            owner.pendingTrackInfoItem = null;
            owner.removeDialog(3);
        }
    }
}
