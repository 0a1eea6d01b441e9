/*
 * Reports a failed info load for Audio95474 without opening the info dialog. It only drops dialog
 * 3 and shows the error toast, leaving currentTask and pendingTrackItem untouched.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Closes loading dialog 3 and shows a long toast saying track info could not be retrieved.
 */
final class TrackInfoErrorRunnable21 implements Runnable {
    TrackInfoErrorRunnable21(Audio95474 activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio95474 activity;
}
