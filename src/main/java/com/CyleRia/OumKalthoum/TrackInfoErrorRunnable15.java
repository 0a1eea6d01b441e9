/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable15
	implements Runnable
{
	final Audio95420 player;

	TrackInfoErrorRunnable15(Audio95420 audio95420)
	{
		player = audio95420;
	}

	public final void run()
	{
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
	}
}
