/*
 * On cancel, stops the running info load task with interruption allowed, clears it and the pending
 * track, and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94035LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio94035 audio;

    Audio94035LoadCancelListener(Audio94035 instance) {
        audio = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no load task set, cancelling does nothing at all.
        if (audio.infoLoadTask != null) {
            audio.infoLoadTask.cancel(true);
            audio.infoLoadTask = null;
            audio.pendingTrack = null;
            audio.removeDialog(3);
        }
    }
}
