/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, undoing the flag set when
 * track info was shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95477 owner;

    ResetFlagOnCancelListener(Audio95477 a) { owner = a; }

    @Override
    public final void onCancel(DialogInterface d) { owner.showingTrackInfo = false; }
}
