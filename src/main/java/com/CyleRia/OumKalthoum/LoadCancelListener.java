/*
 * Cancelling the dialog only clears showingTrackInfo; any load task and dialog 3 are left as they
 * are.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio95480 activity;
    LoadCancelListener(Audio95480 activity) { this.activity = activity; }
    @Override public void onCancel(DialogInterface dialog) { activity.showingTrackInfo = false; }
}
