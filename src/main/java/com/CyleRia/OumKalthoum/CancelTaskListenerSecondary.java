/*
 * On dialog cancel, it cancels a running metadataTask with interruption, clears the task and
 * pendingTrackItem, and removes dialog 3; when no task is running it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListenerSecondary
	implements android.content.DialogInterface.OnCancelListener
{
	final Audio95421 player;

	CancelTaskListenerSecondary(Audio95421 audio95421)
	{
		player = audio95421;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		if(player.metadataTask != null)
		{
			player.metadataTask.cancel(true);
			player.metadataTask = null;
			player.pendingTrackItem = null;
			player.removeDialog(3);
		}
	}
}
