package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Dismisses the progress dialog and reports that track info is unavailable
 */
final class TrackInfoErrorToastB implements Runnable {
    final Audio95502 audio;

    TrackInfoErrorToastB(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed on failure so it does not linger behind the toast.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
