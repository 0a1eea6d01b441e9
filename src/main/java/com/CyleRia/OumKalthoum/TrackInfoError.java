/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoError implements Runnable {
    final Audio95415 activity;

    TrackInfoError(Audio95415 audio95415) {
        this.activity = audio95415;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
