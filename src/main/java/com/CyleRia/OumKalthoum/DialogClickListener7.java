/*
 * Any click on its dialog clears mShowingTrackInfo, whichever button index which holds, just as
 * the cancel listener does on cancel.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

    final class DialogClickListener7
        implements android.content.DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            audio.mShowingTrackInfo = false;
        }

        final Audio95422 audio;

        DialogClickListener7(Audio95422 activity) {
            audio = activity;
        }
    }
