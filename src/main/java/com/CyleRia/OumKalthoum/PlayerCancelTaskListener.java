package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class PlayerCancelTaskListener implements DialogInterface.OnCancelListener
{
	final Audio95489 audio;
	
	PlayerCancelTaskListener( Audio95489  activity )
	{
		audio = activity;
	}
	
	/**
	 * 	Whenever the TrackInfo dialog is nuked, it's asynchronous task going
	 * 	for the job also has to be nuked.
	 *	
	 */
	
	public final void onCancel( DialogInterface dialogInterface )
	{			
		// A null task means there is nothing running to stop, and the progress dialog is then left
		// as it is.
		if( audio.currentTask != null )
		{
			audio.currentTask.cancel( true );
			
			audio.currentTask = null;
			// The task and pending item are cleared before the dialog is removed.
			audio.pendingItem = null;				
			audio.removeDialog( 3 );
		}
		
	}
}
