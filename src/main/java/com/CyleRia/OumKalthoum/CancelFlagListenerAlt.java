/*
 * Resets showingTrackInfo on the activity when the attached dialog is cancelled, so the activity
 * stops treating that dialog as shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Sets proper flag for canceled dialog.
 */

final class CancelFlagListenerAlt implements DialogInterface.OnCancelListener {
	
	final Audio94045 activity;
	
	CancelFlagListenerAlt(Audio94045 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
