/*
 * Cancelling the attached dialog clears m_showingTrackInfo, the flag the track info paths set
 * before showDialog(2).
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnCancelListener {
    final Audio95494 activity;

    DialogDismissListener2(Audio95494 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.m_showingTrackInfo = false;
    }
}
