/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class ShowInfoErrorTask implements Runnable {
    final Audio95488 activity;

    ShowInfoErrorTask(final Audio95488 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
