/*
 * Closes dialog 3 and shows a long toast saying the track info could not be got, with the screen
 * as context.
 */
package com.CyleRia.OumKalthoum;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Audio95483 audio;
    ShowTrackInfoErrorRunnable(Audio95483 audio) {
        this.audio = audio;
    }
    @Override
    public void run() {
        audio.removeDialog(3);
        android.widget.Toast.makeText(audio, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }
}
