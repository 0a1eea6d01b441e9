package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity's player controls and texts from player service broadcasts.
 */
public class Audio94039$AudioServiceReceiver extends BroadcastReceiver {
    final Audio94039 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
    	// Broadcasts are ignored unless the service plays this activity's playlist
    	if(owner.isCurrentPlaylistPlaying() == false)
    		return;
    	
    	// If a player changed state event received, update the UI accordingly
    	if("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
			String stateStr = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
			intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			// valueOf throws if the STATE extra is missing or names no PlayerState.
			PlayerState state = PlayerState.valueOf(stateStr);

			switch(state) {
				case Preparing:
					if (owner.audioService != null) {
						owner.setTrackTitle(owner.audioService.getNowPlayingText()); // Update the UI
					}
					
					Audio94039.refreshPlayPauseButtons(owner, true);
					Audio94039.stopTimeBlinking(owner);
					
					if (owner.seekBar != null)
						owner.seekBar.setProgress(0);
					// Keeps the position text in step with the seek bar reset to 0 while a new
					// track prepares.
					owner.setCurrentTime("0:00");
					break;
					
				case Playing:
					owner.updateSeekBar();
					
					Audio94039.refreshPlayPauseButtons(owner, true);
					Audio94039.stopTimeBlinking(owner);
					break;
					
				case Paused:
					Audio94039.refreshPlayPauseButtons(owner, false);
					Audio94039.startTimeBlinking(owner);
					break;
					
				case Stopped:
					Audio94039.resetSeekBar(owner);
					
					Audio94039.refreshPlayPauseButtons(owner, false);
					Audio94039.stopTimeBlinking(owner);
					
					// Clear the status text unless it reports that there is no track
					if((owner.statusText != null) && (owner.statusText.equals(owner.getString(R.string.no_track)) == false))
						owner.setTrackTitle("");
					
					break;
			}
						
			// Update the current data set, just in case something changed
			BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}

    	// If a player position changed event received, update the UI accordingly
		else if("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
			
			if(owner.seekBar != null) {
				int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
				owner.seekBar.setProgress(position);
				
				// The position goes straight to formatTime, the same unit as the seek bar.
				String seekText = Audio94039.formatTime(position);
				owner.setCurrentTime(seekText);
			}
		}
		
    	// If a now playing text changed event received, update the UI accordingly
		else if("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String newStatusText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
			
			if((newStatusText == null) || (newStatusText.length() == 0))
				newStatusText = owner.getString(R.string.no_track); // No now-playing text
			else if((owner.audioService != null) && (owner.audioService.getPlayerState() == PlayerState.Stopped) && (owner.statusText != null) && (owner.statusText.equals(owner.getString(R.string.no_track)) == false)) {
				// Keep the status blank while the player is stopped
				newStatusText = "";
			}

			owner.setTrackTitle(newStatusText);
		}
		
    	// A player changed track event needs no UI update
		else if("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
		}

    	// If a player error event received, update the UI accordingly
		else if("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");

			if (errorMessage != null) {
				owner.setTrackTitle(errorMessage);
			}
		}
	}

	public Audio94039$AudioServiceReceiver(Audio94039 activity) {
		super();
		owner = activity;
	}
}
