/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnableSecondary
	implements Runnable
{
	final Audio95421 player;

	TrackInfoErrorRunnableSecondary(Audio95421 audio95421)
	{
		player = audio95421;
	}

	public final void run()
	{
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
	}
}
