package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a button on the track-info dialog is clicked, whichever button it
 * is.
 */
final class PlayerDismissClickListener implements DialogInterface.OnClickListener
{
	final Audio95489 audio;
	
	PlayerDismissClickListener( Audio95489  activity )
	{
		audio = activity;
	}
	
	public final void onClick( DialogInterface dialogInterface, int whichButton )
	{
		audio.showingTrackInfo = false;
	}
}
