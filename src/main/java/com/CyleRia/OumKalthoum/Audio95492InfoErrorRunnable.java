/*
 * Dismisses dialog id 3 and shows a long toast from the unable_to_get_track_info string, changing
 * no other activity state.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class Audio95492InfoErrorRunnable implements Runnable {
    final private Audio95492 audio;

    Audio95492InfoErrorRunnable(Audio95492 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
