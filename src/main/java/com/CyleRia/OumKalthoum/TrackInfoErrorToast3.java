package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Dismisses the progress dialog and reports that track info is unavailable
 */
final class TrackInfoErrorToast3 implements Runnable {
    final Audio95501 audio;

    TrackInfoErrorToast3(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dismiss dialog 3 even on failure so it does not stay open behind the toast.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
