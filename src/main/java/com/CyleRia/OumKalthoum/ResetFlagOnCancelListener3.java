/*
 * Clears Audio95486's showingTrackInfo flag when a dialog is canceled instead of closed with a
 * button.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio95486 audio;

    ResetFlagOnCancelListener3(Audio95486 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
