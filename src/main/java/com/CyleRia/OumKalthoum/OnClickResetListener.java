/*
 * Sets showingTrackInfo on the Audio95418 player back to false on any button press of its dialog;
 * which button it was does not matter.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class OnClickResetListener implements DialogInterface.OnClickListener {
	
	final Audio95418 player;
	
	OnClickResetListener(final Audio95418 player) {
		this.player = player;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.player.showingTrackInfo = false;
	}
	
}
