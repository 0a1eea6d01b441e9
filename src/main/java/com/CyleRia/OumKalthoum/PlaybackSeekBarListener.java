/*
 * Handles seek-bar moves made by the user. The progress value is used as seconds. The service
 * seeks only when isPlayingThisPlaylist holds, but the time label is updated either way.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio95490 audio;
	
	PlaybackSeekBarListener( Audio95490 activity )
	{
		audio = activity;
	}
	
	public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// Without the fromUser check, every setProgress made from code would also cause a seek;
		// moves made while no service is bound are ignored.
		if( fromUser && audio.audioService != null )
		{
			final int seconds = progress;
	    	if( audio.isPlayingThisPlaylist() )
	    	{
	    		audio.audioService.seekTo( seconds );
	    	}
	    	
	    	audio.setTimeCurrent( TimeFormatter.format( seconds )  );
		}
	}

	public final void onStartTrackingTouch( SeekBar seekBar )
	{
		/* required for the interface, but do nothing */
	}

	public final void onStopTrackingTouch( SeekBar seekBar )
	{
		/* required for the interface, but do nothing */		
	}

}
