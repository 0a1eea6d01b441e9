/*
 * On dialog cancel, stops the currentTask of Audio94060, clears it and pendingItem, and removes
 * dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
    final Audio94060 audio;

    CancelTaskListener6(Audio94060 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a current task nothing happens, and dialog 3 is left in place.
        if(this.audio.currentTask != null) {
            this.audio.currentTask.cancel(true);
            this.audio.currentTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
