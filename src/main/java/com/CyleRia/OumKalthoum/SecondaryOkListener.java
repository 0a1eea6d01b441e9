/*
 * Click listener for Audio94050's track-info dialog: whichever button index arrives, it only
 * resets showingTrackInfo, the same as SecondaryCancelListener.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * The OK button of the track-info dialog clears the showing flag, as cancelling it does.
 */
final class SecondaryOkListener implements DialogInterface.OnClickListener {
	final Audio94050 player;

	SecondaryOkListener(final Audio94050 player) {
		this.player = player;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		player.showingTrackInfo = false;
	}
}
