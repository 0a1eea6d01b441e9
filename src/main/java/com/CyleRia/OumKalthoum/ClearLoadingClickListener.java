/*
 * Clicking any dialog button clears showingTrackInfo, whatever value arrives in which.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ClearLoadingClickListener implements DialogInterface.OnClickListener {
    final Audio95480 activity;
    ClearLoadingClickListener(Audio95480 activity) { this.activity = activity; }
    @Override public void onClick(DialogInterface dialog, int which) { activity.showingTrackInfo = false; }
}
