/*
 * A posted failure step: it dismisses dialog 3 and shows a long toast, and leaves pendingItem and
 * currentTask as they are.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Removes the progress dialog and reports that the track info could not be fetched.
 */
final class SecondaryErrorRunnable implements Runnable {
	final Audio94050 player;

	SecondaryErrorRunnable(final Audio94050 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
