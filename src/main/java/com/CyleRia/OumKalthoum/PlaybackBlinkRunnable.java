package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles the visibility of blinkView on each run.
 */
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
	    if( audio.blinkView != null )
	    {

	    	if( audio.blinkOn )
	    	{
	    		audio.blinkView.setVisibility( View.VISIBLE );
	    	}
	    	
	    	else
	    	{
	    		audio.blinkView.setVisibility( View.INVISIBLE );
	    	}
	    	
	    	// Flips the state, so the next run shows the opposite of this one.
	    	audio.blinkOn = !audio.blinkOn ? true : false;
	    }
	}
	
}
