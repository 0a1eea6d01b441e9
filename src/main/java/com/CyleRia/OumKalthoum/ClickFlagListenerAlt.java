/*
 * Clears the activity's showingTrackInfo flag on any button click in the attached dialog; the
 * value of which is ignored, so every button acts alike.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Sets proper flag for dismissed dialog.
 */

final class ClickFlagListenerAlt implements DialogInterface.OnClickListener {
	
	final Audio94045 activity;
	
	ClickFlagListenerAlt(Audio94045 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
