/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable13 implements Runnable {

    final Audio95413 screen;

    TrackInfoErrorRunnable13(Audio95413 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void run() {
        screen.removeDialog(3);
        Toast.makeText(screen, R.string.unable_to_get_track_info, 1).show();
    }
}
