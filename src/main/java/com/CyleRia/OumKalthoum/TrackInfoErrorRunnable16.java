/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string. It leaves
 * mTrackInfoTask and mCurrentItem as they are.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

    final class TrackInfoErrorRunnable16
        implements Runnable {
        @Override
        public final void run() {
            audio.removeDialog(3);
            Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        final Audio95422 audio;

        TrackInfoErrorRunnable16(Audio95422 activity) {
            audio = activity;
        }
    }
