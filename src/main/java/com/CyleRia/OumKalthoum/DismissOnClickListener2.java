/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked; the button index is
 * ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DismissOnClickListener2 implements DialogInterface.OnClickListener {
    final Audio95415 activity;

    DismissOnClickListener2(Audio95415 audio95415) {
        this.activity = audio95415;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
