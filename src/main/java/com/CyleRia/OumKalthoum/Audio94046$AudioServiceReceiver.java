/*
 * Updates the Audio94046 screen from player broadcasts. State changes set the play/pause buttons,
 * blinking, seek bar and title and then redraw the list; position changes move the seek bar and
 * time; text and error broadcasts set the title. Every broadcast is dropped unless
 * isServicePlayingPlaylist returns true.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio94046$AudioServiceReceiver extends BroadcastReceiver {
	final Audio94046 activity;
	
	public Audio94046$AudioServiceReceiver(Audio94046 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts are ignored unless the service plays this activity's playlist.
		if (activity.isServicePlayingPlaylist()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				// Update UI state
				String playerStateName 
					= intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must hold the name of a PlayerState constant, or valueOf throws.
				PlayerState playerState = PlayerState.valueOf(playerStateName);
				switch (playerState) {
					// A track being prepared starts at zero, so the seek bar and time label are
					// reset along with the title.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.updateSeekBar();

						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;
					// A stop clears the title unless statusText equals the no_track text.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						if (activity.statusText != null 
							&& !activity.statusText
								.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
				}
				
				// Update list too
	            final ListAdapter listAdapter = activity.getListAdapter();
	            if (listAdapter != null) {
	            	final BaseAdapter baseAdapter = (BaseAdapter) listAdapter;
	                if (baseAdapter != null) {
	                    baseAdapter.notifyDataSetChanged();
	                }
	            }
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// One position value sets both the bar and, through formatTime, the time
					// label; a missing extra gives 0.
					int seekPosition = 
						intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(Audio94046.formatTime(seekPosition)); 
				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no_track string. Non-empty text is blanked while
				// the player is stopped and statusText differs from the no_track text.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null 
					&& activity.audioService.getPlayerState() == PlayerState.Stopped
					&&	activity.statusText != null 
					&&  !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
