/*
 * A dialog cancel sets showingTrackInfo to false and does nothing else.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio95481 activity;
    LoadCancelListener2(Audio95481 activity) { this.activity = activity; }
    @Override public void onCancel(DialogInterface dialog) { activity.showingTrackInfo = false; }
}
