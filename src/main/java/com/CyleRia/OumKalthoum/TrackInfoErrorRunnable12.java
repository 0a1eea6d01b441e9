/*
 * Removes dialog 3 and shows a long toast saying track info could not be read, leaving pendingItem
 * and currentTask unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable12 implements Runnable {
    final Audio94058 activity;

    TrackInfoErrorRunnable12(Audio94058 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
