/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast, using the
 * Audio95496 screen as context.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {

    final Audio95496 audio;

    TrackInfoErrorRunnableAlt(Audio95496 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
