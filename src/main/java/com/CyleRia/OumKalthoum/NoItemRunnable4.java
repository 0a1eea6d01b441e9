/*
 * Takes the same two steps as the other no-info runnables, here for Audio94054: the managed dialog
 * with id 3 is removed before the long toast appears.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Closes Audio94054's loading dialog and shows a toast when there is no item to get info for.
 */
final class NoItemRunnable4 implements Runnable {
    final Audio94054 activity;

    NoItemRunnable4(Audio94054 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
