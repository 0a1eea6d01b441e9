/*
 * Acts only while Audio95505 holds a trackInfoTask, and calls cancel(true) on it.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the running track info task.
 */
final class Audio95505ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio95505 audio;

    Audio95505ProgressCancelListener(Audio95505 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task pending, the cancel does nothing and dialog 3 is left as it is.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            // Clearing the task means a second cancel returns at once.
            audio.trackInfoTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
