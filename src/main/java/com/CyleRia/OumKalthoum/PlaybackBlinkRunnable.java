/*
 * Makes the current-time view blink: each run sets it visible when pendingUpdate is true and
 * invisible when it is false, then inverts pendingUpdate so the next run does the opposite.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class PlaybackBlinkRunnable implements Runnable
{
	final Audio95490 audio;
	
	PlaybackBlinkRunnable( Audio95490 activity )
	{
		audio = activity;
	}
	
	public final void run()
	{
		// make sure i'm not null!
	    if( audio.timeCurrentView != null )
	    {

	    	if( audio.pendingUpdate )
	    	{
	    		audio.timeCurrentView.setVisibility( View.VISIBLE );
	    	}
	    	
	    	else
	    	{
	    		audio.timeCurrentView.setVisibility( View.INVISIBLE );
	    	}
	    	
	    	audio.pendingUpdate = !audio.pendingUpdate ? true : false;
	    }
	}
	
}
