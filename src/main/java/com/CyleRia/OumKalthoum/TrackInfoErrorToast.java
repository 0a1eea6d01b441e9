/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio95485 audio;

    TrackInfoErrorToast(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
