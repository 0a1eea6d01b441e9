package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives intents broadcast by the audio service.
 *
 */
public class Audio95484$AudioServiceReceiver extends BroadcastReceiver {
	final Audio95484 activity;
	
	
	
	/** 
	 * Instantiates a broadcast receiver for the activity.
	 * 
	 * @param activity
	 */
	public Audio95484$AudioServiceReceiver(final Audio95484 activity) {
		super();
		this.activity = activity;
	}

	/** 
	 * Handles a broadcast from the Audio Service. Displays changes to track state and
	 * position on the Audio activity's progress bar, and track state and time on
	 * the Audio activity's caption fields.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String error;
    	PlayerState state;
    	BaseAdapter listAdapter;
    	
    	// Only handle intents when the player is playing a playlist.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				// The state has changed.
				
				state = PlayerState.valueOf(intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE"));
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				switch (state) {
				case Playing:
					// The player is now playing.
					this.activity.updateSeekBar();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopPositionUpdates();
					break;
				case Paused:
					// The player is now paused.
					this.activity.updatePlayPauseButtons(false);
					this.activity.startPositionUpdates();
					break;
				case Preparing:
					// The player is preparing.
					
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopPositionUpdates();
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					// A new track is about to start, so the position shown is reset to zero before
					// the first position update arrives.
					this.activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					
					// The player is now stopped.
					this.activity.resetSeekBar();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopPositionUpdates();
					if (this.activity.statusText != null &&
							!(this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
						this.activity.setTrackTitle("");
					}
				// Stopped falls through into default, which only breaks, so the behaviour is the
				// same as if it ended with its own break.
				default:
					break;
				}
				// The list is refreshed on every state change so that rows can show the current
				// track state.
				listAdapter = (BaseAdapter) this.activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				// Update position changed.
				if (this.activity.seekBar != null) {
					// Update the track position.
					int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Update the activity title.
				String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0) {
					text = this.activity.getString(R.string.no_track);
				} else {
					if (this.activity.audioService != null && 
							this.activity.audioService.getPlayerState() == PlayerState.Stopped &&
							this.activity.statusText != null &&
							!(this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
						// While stopped, a title other than no_track is cleared instead of showing
						// the new text.
						text = "";
					}
					
				}
				this.activity.setTrackTitle(text);
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes.
	    	} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
	    		// Update the activity title.
	    		error = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
	    		if (error != null) {
					this.activity.setTrackTitle(error);
				}
	    	}
		}
	}
}
