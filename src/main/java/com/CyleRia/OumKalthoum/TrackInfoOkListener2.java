/*
 * Clears Audio94054's showingTrackInfo flag when the track info dialog's OK button is pressed, the
 * same effect as TrackInfoCancelListener2.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Confirming Audio94054's track info dialog marks it closed, so it is not shown again.
 */
final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {
    final Audio94054 activity;

    TrackInfoOkListener2(Audio94054 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
