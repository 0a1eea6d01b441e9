/*
 * Copies the service's playback position to the seek bar and the current-time label. While the
 * service is playing, it posts seekBarUpdater on the seek bar one second later. If the service or
 * seek bar is null, nothing runs and nothing is posted.
 */
package com.CyleRia.OumKalthoum;

final class PlaybackProgressRunnable implements Runnable
{
	final Audio95490 audio;
	
	PlaybackProgressRunnable( Audio95490 activity )
	{
		audio = activity;
	}
	
	public final void run()
	{
		if( audio.audioService != null )
        {
			if( audio.seekBar != null )
	        {
	        	int seconds = audio.audioService.getCurrentPosition();
	        	
	        	if( seconds != -1 )
	        	{
	        		audio.seekBar.setProgress( seconds );
	        		audio.setTimeCurrent( TimeFormatter.format( seconds ) );
	        	}
	        	
	        	else
	        	{
	        		// A position of -1 still goes to setProgress unchanged, but the label shows
	        		// 0:00 instead of a formatted time.
	        		audio.seekBar.setProgress( seconds );
	        		audio.setTimeCurrent( "0:00" );
	        	}
	        	
	        	if( audio.audioService.isPlaying() )
	        	{
	        		
	        		// Repeat every second
		        	audio.seekBar.postDelayed( audio.seekBarUpdater, 1000 );
	        	}
	        }
		}
	}	
}
