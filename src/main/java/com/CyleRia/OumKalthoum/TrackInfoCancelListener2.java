/*
 * Clears Audio94054's showingTrackInfo flag when the track info dialog is cancelled.
 * TrackInfoOkListener2 has the same effect for the OK button.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling Audio94054's track info dialog marks it closed, so it is not shown again.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio94054 activity;

    TrackInfoCancelListener2(Audio94054 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
