/*
 * Stops Audio94053's pending info load when its progress dialog is cancelled. It cancels the task
 * with interruption, forgets the task and its item, and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling Audio94053's "getting track info" dialog cancels the running info task, if any.
 */
final class TrackInfoProgressCancelListenerSecond implements DialogInterface.OnCancelListener {
    final Audio94053 audio;

    TrackInfoProgressCancelListenerSecond(Audio94053 plugin) {
        audio = plugin;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When no task is pending, for example after TrackInfoCallbackSecond has cleared it,
        // cancelling changes nothing here.
        if (audio.pendingInfoTask != null) {
            audio.pendingInfoTask.cancel(true);
            audio.pendingInfoTask = null;
            audio.pendingTrackItem = null;
            audio.removeDialog(3);
        }
    }
}
