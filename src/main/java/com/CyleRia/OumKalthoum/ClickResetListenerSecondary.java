/*
 * Any button click in the dialog, whichever button is pressed, sets Audio95421's showingTrackInfo
 * flag back to false.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class ClickResetListenerSecondary
	implements android.content.DialogInterface.OnClickListener
{
	final Audio95421 player;

	ClickResetListenerSecondary(Audio95421 audio95421)
	{
		player = audio95421;
	}

	public final void onClick(DialogInterface dialoginterface, int which)
	{
		player.showingTrackInfo = false;
	}
}
