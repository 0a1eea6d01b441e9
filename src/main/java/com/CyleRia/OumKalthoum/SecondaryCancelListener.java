/*
 * Dialog cancel listener for Audio94050 that only resets showingTrackInfo and leaves the
 * activity's other track-info fields as they were.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the track-info dialog clears the showing flag.
 */
final class SecondaryCancelListener implements DialogInterface.OnCancelListener {
	final Audio94050 player;

	SecondaryCancelListener(final Audio94050 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
