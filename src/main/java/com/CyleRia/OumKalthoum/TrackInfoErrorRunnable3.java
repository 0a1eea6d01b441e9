/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio95494 activity;

    TrackInfoErrorRunnable3(Audio95494 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
