/*
 * Cancelling the info dialog marks track info as no longer shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
	final Audio94043 player;

	ResetOnCancelListener(Audio94043 player) {
		this.player = player;
	}

	public final void onCancel(DialogInterface dialog) {
		this.player.showingTrackInfo = false;
	}
}
