/*
 * When the dialog is cancelled and infoTask is set, it cancels that task with true, then clears
 * the task and current item and removes dialog 3; otherwise it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class PlaybackCancelTaskListener implements DialogInterface.OnCancelListener
{
	final Audio95490 audio;
	
	PlaybackCancelTaskListener( Audio95490 activity )
	{
		audio = activity;
	}
	
	public final void onCancel( DialogInterface dialog )
	{
        if( audio.infoTask != null )
        {
            audio.infoTask.cancel( true );
       
            audio.infoTask = null;
            audio.currentItem = null;
            audio.removeDialog( 3 );
        }
   			
	}
}
