/*
 * Any button click in the dialog, whichever one is pressed, sets Audio95420's showingTrackInfo
 * flag back to false.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ClickResetListener
	implements android.content.DialogInterface.OnClickListener
{
	final Audio95420 player;

	ClickResetListener(Audio95420 audio95420)
	{
		player = audio95420;
	}

	public final void onClick(DialogInterface dialoginterface, int which)
	{
		player.showingTrackInfo = false;
	}
}
