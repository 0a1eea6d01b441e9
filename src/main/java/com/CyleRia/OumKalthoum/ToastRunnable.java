/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class ToastRunnable
    implements Runnable {

    final Audio94055 player;

    ToastRunnable(Audio94055 audio94055) {
        player = audio94055;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
