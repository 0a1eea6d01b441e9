/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * the dialog no longer counts as shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Sets proper flag for canceled dialog.
 */

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	
	final Audio94044 activity;
	
	CancelFlagListener(Audio94044 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
