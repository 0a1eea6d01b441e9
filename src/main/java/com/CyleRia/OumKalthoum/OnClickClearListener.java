/*
 * Sets the player's showingTrackInfo flag back to false when any dialog button is pressed; the
 * dialog and which arguments are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class OnClickClearListener implements DialogInterface.OnClickListener {
	
	final Audio95419 player;
	
	OnClickClearListener(final Audio95419 player) {
		this.player = player;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.player.showingTrackInfo = false;
	}
	
}
