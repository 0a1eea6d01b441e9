/*
 * Cancelling the dialog resets showingTrackInfo on the owner, which is set to true whenever track
 * info is displayed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio95478 owner;

    ResetFlagOnCancelListener2(Audio95478 a) { owner = a; }

    @Override
    public final void onCancel(DialogInterface d) { owner.showingTrackInfo = false; }
}
