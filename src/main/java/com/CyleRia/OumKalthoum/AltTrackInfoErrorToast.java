/*
 * Removes dialog 3 and shows the unable_to_get_track_info string on Audio95412 as a long toast,
 * duration 1 being Toast.LENGTH_LONG.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class AltTrackInfoErrorToast implements Runnable {
    final Audio95412 audio;

    AltTrackInfoErrorToast(Audio95412 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio,R.string.unable_to_get_track_info,1).show();
    }
}
