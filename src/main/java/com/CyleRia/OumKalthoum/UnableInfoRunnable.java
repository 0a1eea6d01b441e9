/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class UnableInfoRunnable implements Runnable {
    final Audio95503 player;

    UnableInfoRunnable(Audio95503 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
