/*
 * Sets showingTrackInfo false when the dialog it listens to is cancelled, so the activity stops
 * treating track info as shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class PlaybackDismissCancelListener implements DialogInterface.OnCancelListener
{
	final Audio95490 audio;
	
	PlaybackDismissCancelListener( Audio95490 activity )
	{
		audio = activity;
	}
	
	public final void onCancel( DialogInterface dialog )
	{
		audio.showingTrackInfo = false;
	}
	
}
