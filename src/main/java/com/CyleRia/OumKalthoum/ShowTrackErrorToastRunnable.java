/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast, leaving track
 * fields unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class ShowTrackErrorToastRunnable implements Runnable {
    final Audio95481 activity;
    ShowTrackErrorToastRunnable(Audio95481 activity) { this.activity = activity; }
    @Override public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
