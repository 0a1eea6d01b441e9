/*
 * When the dialog it is attached to is cancelled, this sets Audio95420's showingTrackInfo flag
 * back to false.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelResetListener2
	implements android.content.DialogInterface.OnCancelListener
{
	final Audio95420 player;

	CancelResetListener2(Audio95420 audio95420)
	{
		player = audio95420;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		player.showingTrackInfo = false;
	}
}
