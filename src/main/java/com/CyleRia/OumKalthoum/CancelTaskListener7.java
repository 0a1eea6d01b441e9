/*
 * On dialog cancel, it cancels a running trackInfoTask with interruption, clears the task and
 * pendingItem, and removes dialog 3; when no task is running it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener7
	implements android.content.DialogInterface.OnCancelListener
{
	final Audio95420 player;

	CancelTaskListener7(Audio95420 audio95420)
	{
		player = audio95420;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		if(player.trackInfoTask != null)
		{
			player.trackInfoTask.cancel(true);
			player.trackInfoTask = null;
			player.pendingItem = null;
			player.removeDialog(3);
		}
	}
}
