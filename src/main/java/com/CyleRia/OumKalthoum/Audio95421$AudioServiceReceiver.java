package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

    /**
     * Handles AudioService broadcasts
     */
    public class Audio95421$AudioServiceReceiver extends BroadcastReceiver {
    	final Audio95421 activity;
    	
    	/**
    	 * Constructor.
    	 * @param activity the owning activity
    	 */
    	public Audio95421$AudioServiceReceiver(Audio95421 activity) {
    		super();
        	this.activity = activity;
        }
    	
		@Override
		public void onReceive(Context context, Intent intent) {
	    	// retrieve data from intent.
	    	String action = intent.getAction();
	    	
	    	// Broadcasts are ignored unless the service is playing this activity's playlist.
	    	if (activity.isPlayingThisPlaylist()) {

		    	// if the player state changed, update player and button state.
		    	if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
		    		String playerState = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
		    		@SuppressWarnings("unused") int playerType = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);	
		    		
		    		// valueOf throws on a null or unknown state string, so senders must always
		    		// include the state extra.
		    		switch (PlayerState.valueOf(playerState)) {
		    		case Preparing:	// Player is transitioning to Playing or Paused State

		    			if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
		    			activity.updatePlayPauseButtons(true); 	// Change button icon to "Pause"
		    			activity.stopBlinkingTime();
		    			if (activity.seekBar != null) activity.seekBar.setProgress(0);	// Reset seek bar
		    			activity.setTimeCurrent("0:00");
		    			break;
		    		case Playing:
		    			activity.refreshPlaybackState();
		    			activity.updatePlayPauseButtons(true); 	// Change button icon back to "Pause"
		    			activity.stopBlinkingTime();
		    			break;
		    		case Paused:
		    			activity.updatePlayPauseButtons(false);	// Change button icon to "Play"
		    			activity.startBlinkingTime();		// Indicate paused state
		    			break;
		    		case Stopped:
		    			activity.resetProgress();
		    			activity.updatePlayPauseButtons(false);
		    			activity.stopBlinkingTime();
						// The title is cleared only when the status text differs from the no-track
						// string.
						if (activity.statusText != null && (! activity.statusText.equals(activity.getString(R.string.no_track))))
							activity.setTrackTitle("");
		    			break;
		    		}
		    		// This cast requires the list adapter to be a BaseAdapter. The list is redrawn
		    		// after every state change so the item highlighting follows.
		    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		    		if (adapter != null) adapter.notifyDataSetChanged();
		    	} 
		    	// if the player position changed, update the seek bar position.
		    	else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
		    		if (activity.seekBar != null) {
			    		int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
			    		activity.seekBar.setProgress(position);
			    		activity.setTimeCurrent(TimeFormatter.format(position));
		    		}
		    	}
		    	// if the status text changed, update the status display.
		    	else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		    		String messageText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
		    		// An empty or missing text falls back to the no-track label.
		    		if (messageText == null || messageText.length() == 0) {
		    			messageText = activity.getString(R.string.no_track);
		    		}
		    		else if (activity.audioService!=null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && (! activity.statusText.equals(activity.getString(R.string.no_track)))) {
		    			messageText = "";
		    		}
					activity.setTrackTitle(messageText);
		    	} 
		    	else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
		    		
		    	}
		    	else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
		    		String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
		    		if (errorMessage != null) {
		    			activity.setTrackTitle(errorMessage);
		    		}
		    	}
	    	}
		}	// public void onReceive(Context context, Intent intent)
    	
    }
