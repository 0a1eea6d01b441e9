/*
 * When its dialog is cancelled, this listener sets showingTrackInfo on the Audio95418 player back
 * to false.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class OnCancelResetListener implements DialogInterface.OnCancelListener {
	
	final Audio95418 player;
	
	OnCancelResetListener(final Audio95418 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.player.showingTrackInfo = false;
	}
	
}
