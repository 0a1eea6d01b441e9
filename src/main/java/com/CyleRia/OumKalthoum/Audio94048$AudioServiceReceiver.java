/*
 * Updates the Audio94048 screen from the audio service's broadcasts: the play and pause buttons,
 * the seek bar, the current time, the blinking of the time and the track title. It does this only
 * while the owner is playing its playlist. Player state changes also redraw the list.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94048$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose widgets are updated; it is given in the constructor.
	 */
	final Audio94048 owner;

	public Audio94048$AudioServiceReceiver(Audio94048 context) {
		owner = context;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

    	// While the owner is not playing its playlist, every broadcast is ignored.
    	boolean doAudioPlayback = owner.isPlayingPlaylist();
    	
		if (doAudioPlayback)
    	{
        	if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
        	{
            	final String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
            	final int playerType = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
        		// The STATE extra must be the name of a PlayerState constant, or valueOf throws.
        		PlayerState state = PlayerState.valueOf(stateName);
    	        switch (state)
	  	        {
    	        	// Once playback starts, the seek bar and buttons are brought up to date and
    	        	// the time stops blinking.
    	        	case Playing: {
    	        		owner.updateSeekBar();
    	        		owner.updatePlayPauseButtons(true);
    	        		owner.stopTimeBlink();
    	        		break;
    	        	}
    	        	// A new track is starting: the title comes from the service, and the progress
    	        	// resets to 0 and "0:00".
    	        	case Preparing:
	  	        		if (owner.audioService != null)
	  	        		{
	  	        			owner.setTrackTitle(owner.audioService.getNowPlayingText());
	  	        		}
    	        		owner.updatePlayPauseButtons(true);
    	        		owner.stopTimeBlink();
    	        		if (owner.seekBar != null)
    	        		{
    	        			owner.seekBar.setProgress(0);
    	        		}
	  	        		owner.setCurrentTime("0:00");
    	        		break;
    	        	case Stopped:
    	        		owner.resetProgress();
	  	        		owner.updatePlayPauseButtons(false);
	  	        		owner.stopTimeBlink();
	  	        		// The title is cleared unless the status text already shows the no-track
	  	        		// string.
	  	        		if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
	  	        		{
		  	        		owner.setTrackTitle("");
	  	        		}
    	        		break;
    	        	// The time blinks while playback is paused.
    	        	case Paused:
	  	        		owner.updatePlayPauseButtons(false);
    	        		owner.startTimeBlink();
    	        		break;
	  		  	    default:
	  		  	        break;
	  	        }
    		  	// The list is redrawn after each state change so its rows show the new state.
    		  	BaseAdapter listAdapter = (BaseAdapter) owner.getListAdapter();
    		  	if (listAdapter != null)
    		  	{
    		  		listAdapter.notifyDataSetChanged();
    		  	}
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
	  		  	if (owner.seekBar != null)
	  		  	{
		  	    	// The same position drives both the bar and the time text, which TimeFormatter
		  	    	// formats.
		  	    	int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
		  	    	owner.seekBar.setProgress(seekPosition);
		  	    	owner.setCurrentTime(TimeFormatter.format(seekPosition));
	  	    	}
        	} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    			String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
    			// Empty text shows the no-track string. While stopped, incoming text is replaced
    			// by an empty title unless the no-track string is already showing.
    			if (nowPlayingText == null || nowPlayingText.length() == 0)
    			{
    				nowPlayingText = owner.getString(R.string.no_track);
    			} else if (owner.audioService != null && owner.audioService.getPlayerState() == PlayerState.Stopped) {
	    			// if we are stopped we do not want it to display the text that has been sent.
					if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
		        	{
						nowPlayingText = "";
		        	}
    			}
    			owner.setTrackTitle(nowPlayingText);
        	} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
        	} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
        		String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
        		// The title changes only when the error carries a message.
        		if (errorMessage != null)
        		{
					owner.setTrackTitle(errorMessage);
        		}
        	}
    	}
	}
}
