/*
 * Cancelling the dialog clears showingTrackInfo, the same flag that DismissClickListener3 clears
 * on a button click.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that marks dismissal.
 */
final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio94052 audio;

    DismissCancelListener2(Audio94052 service) {
        audio = service;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
