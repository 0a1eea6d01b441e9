/*
 * Holds only the activity. run() drops dialog 3 through removeDialog, then shows a long toast with
 * the activity as its context.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Removes progress dialog 3 and reports that track info could not be fetched.
 */
final class Audio95477NoItemRunnable implements Runnable {
    final Audio95477 audio;

    Audio95477NoItemRunnable(Audio95477 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
