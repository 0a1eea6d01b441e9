/*
 * When its dialog is cancelled, mShowingTrackInfo is cleared, just as the click listener does for
 * a button press.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

    final class DialogCancelListener7
        implements android.content.DialogInterface.OnCancelListener {
        @Override
        public final void onCancel(DialogInterface dialog) {
            audio.mShowingTrackInfo = false;
        }

        final Audio95422 audio;

        DialogCancelListener7(Audio95422 activity) {
            audio = activity;
        }
    }
