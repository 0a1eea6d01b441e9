/*
 * Closes dialog 3 on the Audio94041 screen and shows a long toast (duration 1) saying the track
 * info could not be fetched.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorToastCopy implements Runnable {
    final Audio94041 audio;
    
    TrackInfoErrorToastCopy(Audio94041 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
