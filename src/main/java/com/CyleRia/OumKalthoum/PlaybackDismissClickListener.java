/*
 * Sets showingTrackInfo false on any click in the dialog, whichever button id arrives, so track
 * info counts as closed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class PlaybackDismissClickListener implements DialogInterface.OnClickListener
{
	final Audio95490 audio;
	
	PlaybackDismissClickListener( Audio95490 activity )
	{
		audio = activity;
	}
	
	public final void onClick( DialogInterface dialog, int id )
	{
		audio.showingTrackInfo = false;
	}
	
}
