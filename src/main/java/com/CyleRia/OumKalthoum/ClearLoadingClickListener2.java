/*
 * Any button click on the dialog sets showingTrackInfo to false, ignoring which button was
 * pressed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ClearLoadingClickListener2 implements DialogInterface.OnClickListener {
    final Audio95481 activity;
    ClearLoadingClickListener2(Audio95481 activity) { this.activity = activity; }
    @Override public void onClick(DialogInterface dialog, int which) { activity.showingTrackInfo = false; }
}
