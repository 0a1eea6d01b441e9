/*
 * When the dialog it is attached to is cancelled, this sets Audio95421's showingTrackInfo flag
 * back to false.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelResetListenerSecondary
	implements android.content.DialogInterface.OnCancelListener
{
	final Audio95421 player;

	CancelResetListenerSecondary(Audio95421 audio95421)
	{
		player = audio95421;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		player.showingTrackInfo = false;
	}
}
