/*
 * Turns user moves of the seek bar into seeks. The progress value is used as seconds. The service
 * seeks only while isPlayingPlaylist holds, and the time label is always set through formatTime.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class QueueSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio95491 audio;
	
	QueueSeekBarListener( Audio95491 activity )
	{
		audio = activity;
	}
	
	public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		if( fromUser && audio.audioService != null )
		{
			final int seconds = progress;
	    	if( audio.isPlayingPlaylist() )
	    		audio.audioService.seekTo( seconds );
	    	
	    	audio.setCurrentTime( Audio95491.formatTime( seconds )  );
		}
	}

	public final void onStartTrackingTouch( SeekBar seekBar ){}

	public final void onStopTrackingTouch( SeekBar seekBar ){}

}
