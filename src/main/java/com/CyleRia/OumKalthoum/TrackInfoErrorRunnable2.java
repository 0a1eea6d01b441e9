/*
 * Removes Audio95486's dialog 3 and shows a long toast (length 1) saying the track info could not
 * be fetched.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio95486 audio;

    TrackInfoErrorRunnable2(Audio95486 audio) {
        this.audio = audio;
    }

    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
