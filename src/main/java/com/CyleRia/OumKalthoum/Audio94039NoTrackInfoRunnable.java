/*
 * Runnable for a failed lookup in Audio94039; the progress dialog is removed through
 * GETTING_TRACK_INFO_DIALOG before the long toast, so it doesn't stay behind.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Removes the "getting track info" dialog and reports that track info could not be fetched.
 */
final class Audio94039NoTrackInfoRunnable implements Runnable {
    final Audio94039 audio;

    Audio94039NoTrackInfoRunnable(Audio94039 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio94039.GETTING_TRACK_INFO_DIALOG);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
