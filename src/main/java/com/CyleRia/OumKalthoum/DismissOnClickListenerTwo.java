/*
 * Any button press on the attached dialog clears showingTrackInfo; which button was pressed does
 * not matter.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DismissOnClickListenerTwo implements DialogInterface.OnClickListener {
    final Audio95416 activity;

    DismissOnClickListenerTwo(Audio95416 audio95416) {
        this.activity = audio95416;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
