/*
 * Removes dialog 3, then shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class PrimaryInfoErrorRunnable implements Runnable {
	final Audio94049 player;

	PrimaryInfoErrorRunnable(final Audio94049 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
