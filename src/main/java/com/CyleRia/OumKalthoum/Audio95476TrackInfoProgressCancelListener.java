/*
 * Lets the user abandon a running track info lookup from its progress dialog. The task is
 * cancelled with interruption allowed, its reference and pendingItem are cleared, and dialog 3 is
 * removed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running info task, if any.
 */
final class Audio95476TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio95476 audio;

    Audio95476TrackInfoProgressCancelListener(Audio95476 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, cancelling has no further effect.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
