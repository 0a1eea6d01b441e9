/*
 * A click on any dialog button, whatever its which value, clears showingTrackInfo, just as
 * DismissCancelListener2 does on cancel.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Dialog click listener that marks dismissal.
 */
final class DismissClickListener3 implements android.content.DialogInterface.OnClickListener {
    final Audio94052 audio;

    DismissClickListener3(Audio94052 service) {
        audio = service;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
