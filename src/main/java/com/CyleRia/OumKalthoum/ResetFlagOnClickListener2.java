/*
 * Any button click on the dialog sets the owner's showingTrackInfo back to false, whichever button
 * was pressed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ResetFlagOnClickListener2 implements DialogInterface.OnClickListener {
    final Audio95478 owner;

    ResetFlagOnClickListener2(Audio95478 a) { owner = a; }

    @Override
    public final void onClick(DialogInterface d, int w) { owner.showingTrackInfo = false; }
}
