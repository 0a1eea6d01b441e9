/*
 * Mirrors the audio service's playback broadcasts into the Audio94054 activity: seek bar,
 * play/pause buttons, time ticker, track title and track list. Every broadcast is ignored unless
 * the activity reports it is playing the playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

	public class Audio94054$AudioServiceReceiver extends BroadcastReceiver
	{
		/**
		 * These actions must match the strings the audio service broadcasts.
		 */
		private static final String BROADCAST_STATE_CHANGED = "com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED";
		private static final String BROADCAST_POSITION_CHANGED = "com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED";
		private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED";
		private static final String BROADCAST_TRACK_CHANGED = "com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED";
		private static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.broadcast.ERROR";
		private static final String EXTRA_PARAM_STATE = "com.CyleRia.OumKalthoum.extra.STATE";
		private static final String EXTRA_PARAM_PLAYER_TYPE = "com.CyleRia.OumKalthoum.extra.PLAYER_TYPE";
		private static final String EXTRA_PARAM_SEEK_POSITION = "com.CyleRia.OumKalthoum.extra.SEEK_POSITION";
		private static final String EXTRA_PARAM_NOW_PLAYING_TEXT = "com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT";
		private static final String EXTRA_PARAM_ERROR_MESSAGE = "com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE";

		/**
		 * Every branch reads or updates this activity, so it must be non-null.
		 */
		final Audio94054 activity;
		
		public Audio94054$AudioServiceReceiver(Audio94054 parent)
		{
			activity = parent;
		}
		
		@Override
	    public void onReceive(Context context, Intent intent)
		{
	    	String action = intent.getAction();
	    	
	    	// This return comes before any action check, so error messages are dropped too while
	    	// another playlist is playing.
	    	if (!activity.isPlayingPlaylist())
	    		return;
	    	
	    	if (BROADCAST_STATE_CHANGED.equals(action))
	    	{
	    		String stateString = intent.getStringExtra(EXTRA_PARAM_STATE);
	    		intent.getIntExtra(EXTRA_PARAM_PLAYER_TYPE, 0);

	    		// valueOf throws NullPointerException when the state extra is missing and
	    		// IllegalArgumentException when the name is unknown.
	    		PlayerState playerState = PlayerState.valueOf(stateString);
	    		switch (playerState)
	    		{
	    		// The title is cleared only when the status text is not the no-track string, so
	    		// that message stays visible.
	    		case Stopped:
	    			activity.resetSeekBar();
	    			activity.updatePlayPauseButtons(false);
	    			activity.stopTimeTicker();
	    			if (activity.statusText != null &&
	    				!activity.statusText.equals(activity.getString(R.string.no_track)))
	    			{
		    			activity.setTrackTitle("");
	    			}
	    			break;
	    			
	    		// Preparing resets the position display to 0 and 0:00 before playback begins.
	    		case Preparing:
	    			if (activity.audioService != null)
	    			{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
	    			}
	    			activity.updatePlayPauseButtons(true);
	    			activity.stopTimeTicker();
	    			if (activity.seekBar != null)
	    			{
		    			activity.seekBar.setProgress(0);
	    			}
		    		activity.setTimeCurrent("0:00");
	    			break;
	    			
	    		case Playing:
	    			activity.updateSeekBar();
	    			activity.updatePlayPauseButtons(true);
	    			activity.stopTimeTicker();
	    			break;
	    			
	    		// Paused is the only state that starts the time ticker; every other handled state
	    		// stops it, apart from the default.
	    		case Paused:
	    			activity.updatePlayPauseButtons(false);
	    			activity.startTimeTicker();
	    			break;

	    		default:
	    			break;
	    		}

	    		// The list is refreshed after each state change. The cast throws
	    		// ClassCastException if the adapter is not a BaseAdapter.
	    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    		if (adapter != null)
	    			adapter.notifyDataSetChanged();
	    	}
	    	else if (BROADCAST_POSITION_CHANGED.equals(action))
	    	{
	    		if (activity.seekBar != null)
	    		{
		    		// The same position drives both the slider and the current-time text.
		    		int sliderPos = intent.getIntExtra(EXTRA_PARAM_SEEK_POSITION, 0);
		    		activity.seekBar.setProgress(sliderPos);
		    		activity.setTimeCurrent(TimeFormatter.format(sliderPos));
	    		}
	    	}
	    	else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action))
	    	{
	            String trackTitle = intent.getStringExtra(EXTRA_PARAM_NOW_PLAYING_TEXT);
	            // A missing title shows the no-track string. A real title is blanked when the
	            // player is stopped and the status text is not that string.
	            if (trackTitle == null ||
	                trackTitle.length() == 0)
	            {
	            	trackTitle = activity.getString(R.string.no_track);
	            }
	            else if (activity.audioService != null &&
	            		activity.audioService.getPlayerState() == PlayerState.Stopped &&
	            		activity.statusText != null &&
	                    !activity.statusText.equals(activity.getString(R.string.no_track)))
	            {
		            trackTitle = "";
	            }

	            activity.setTrackTitle(trackTitle);
	    	}
	    	else if (BROADCAST_TRACK_CHANGED.equals(action))
	    	{
	    		
	    	}
	    	else if (BROADCAST_ERROR.equals(action))
	    	{
	    		// Errors are shown in the title area, and a null message changes nothing.
	    		String errorMessage = intent.getStringExtra(EXTRA_PARAM_ERROR_MESSAGE);
	            if (errorMessage != null)
	            {
	            	activity.setTrackTitle(errorMessage);
	            }
	    	}
	    }
		
	}
