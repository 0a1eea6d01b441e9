/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {
	final Audio94043 player;

	TrackInfoErrorRunnable7(Audio94043 player) {
		this.player = player;
	}

	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, 1)
				.show();
	}
}
