/*
 * A click on any dialog button clears the owner's showingTrackInfo flag; the button index is
 * ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio95477 owner;

    ResetFlagOnClickListener(Audio95477 a) { owner = a; }

    @Override
    public final void onClick(DialogInterface d, int w) { owner.showingTrackInfo = false; }
}
