/*
 * When track info cannot be fetched, this removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio95478 owner;

    TrackInfoErrorRunnable(Audio95478 a) { owner = a; }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
