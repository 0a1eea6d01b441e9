/*
 * Clicking any button of the attached dialog clears m_showingTrackInfo, as cancelling does in
 * DialogDismissListener2.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio95494 activity;

    DialogOkListener(Audio95494 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.m_showingTrackInfo = false;
    }
}
