/*
 * Clears the activity's mShowingTrackInfo flag on any button click, since the which argument is
 * ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogOkListener4 implements DialogInterface.OnClickListener {
    final Audio94058 activity;

    DialogOkListener4(Audio94058 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.mShowingTrackInfo = false;
    }
}
