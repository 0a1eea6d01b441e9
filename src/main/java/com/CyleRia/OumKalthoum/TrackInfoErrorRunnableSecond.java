/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * player as the toast's context.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/** Error display for track info load. */
final class TrackInfoErrorRunnableSecond implements Runnable {
    private final Audio95424 player;

    TrackInfoErrorRunnableSecond(Audio95424 player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
