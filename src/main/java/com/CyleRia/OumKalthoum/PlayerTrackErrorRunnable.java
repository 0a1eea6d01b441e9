/*
 * Removes the track-info progress dialog, then shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class PlayerTrackErrorRunnable implements Runnable
{
	final Audio95489 audio;
	
	PlayerTrackErrorRunnable( Audio95489  activity )
	{
		audio = activity;
	}
	
	public final void run()
	{
		/* drop the track info progress dialog */
		audio.removeDialog( 3 );
		
		Toast.makeText( audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();

	}
}
