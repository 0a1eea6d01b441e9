/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast; 1 is
 * Toast.LENGTH_LONG.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Audio95493 activity;

    UnableToGetInfoRunnable(Audio95493 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
