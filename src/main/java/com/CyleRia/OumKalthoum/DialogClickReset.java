/*
 * Any click on the dialog clears showingTrackInfo, the same effect as DialogCancelReset; which is
 * ignored, so every button behaves alike.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickReset implements DialogInterface.OnClickListener {
    final Audio95488 activity;

    DialogClickReset(final Audio95488 activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings({"UnusedParameters"})
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }
}
