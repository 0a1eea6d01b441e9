package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/** Closes the loading dialog and reports a failed track-info lookup. */
final class TrackInfoErrorToast2 implements Runnable {
    final Audio95498 owner;

    TrackInfoErrorToast2(Audio95498 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Removes the loading dialog first so the toast is not shown behind it.
        owner.removeDialog(3);
        // LENGTH_LONG gives the failure message the longer standard display time.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
