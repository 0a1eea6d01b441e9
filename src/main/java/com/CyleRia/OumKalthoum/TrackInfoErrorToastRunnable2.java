/*
 * Closes dialog 3 on the Audio95418 player, then shows a long toast with the string
 * unable_to_get_track_info.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable2 implements Runnable {
	
	final Audio95418 player;
	
	TrackInfoErrorToastRunnable2(final Audio95418 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
	
}
