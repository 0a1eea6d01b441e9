/*
 * Sets showingTrackInfo to false when any button of the attached dialog is clicked, whichever
 * button it was, so the dialog no longer counts as shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Sets proper flag for dismissed dialog.
 */

final class ClickFlagListener implements DialogInterface.OnClickListener {
	
	final Audio94044 activity;
	
	ClickFlagListener(Audio94044 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
