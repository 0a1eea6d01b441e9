/*
 * Updates the Audio95490 screen from player broadcasts, and only while isPlayingThisPlaylist is
 * true. State changes drive the play and pause buttons, blinking, seek bar and track title;
 * position changes move the seek bar and elapsed time; text and error broadcasts set the track
 * title. After every state change the list adapter is told to redraw.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95490$AudioServiceReceiver extends BroadcastReceiver {    	
	final Audio95490 service;
	
	public Audio95490$AudioServiceReceiver(Audio95490 service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are handled only while the player plays this activity's playlist.
		if (service.isPlayingThisPlaylist()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {				
				String newState = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				
				// A missing state extra makes valueOf throw NullPointerException and an unknown
				// name IllegalArgumentException; states without a case only refresh the list.
				switch (PlayerState.valueOf(newState)) {    					
					case Paused: {    						
						service.updatePlayPauseButtons(false);
						// Only Paused starts blinking; Playing, Preparing and Stopped all stop it.
						service.startBlinking();
						
						break; 
					}
					
					case Playing: {
						
						service.updatePlaybackUi();
						
						service.updatePlayPauseButtons(true);
						service.stopBlinking();
						
						break;    						
					} 
					
					case Preparing: {    					
						// Preparing sets the seek bar to 0 and the elapsed time to 0:00 before the
						// new track's position arrives.
						if (service.audioService != null) service.setTrackTitle(service.audioService.getNowPlayingText());
						service.updatePlayPauseButtons(true);
						service.stopBlinking();
						if (service.seekBar != null) {
							service.seekBar.setProgress(0);
						}
						service.setTimeCurrent("0:00");
						
						break;   	        				
					} 
					
					case Stopped: {	   
						service.resetSeekBar();
						service.updatePlayPauseButtons(false);
						service.stopBlinking();
						
						// A title already showing the no-track text is left for the now-playing
						// broadcast; any other title is cleared.
						if (service.statusText == null || service.statusText.equals(service.getString(R.string.no_track))) {
							// Nothing to do - text will be handled by NOW_PLAYING_TEXT_CHANGED
						} else {
							service.setTrackTitle("");
						}							
						
						break;    						
					}
				} 
				
				// Update list
				@SuppressWarnings("deprecation")
				BaseAdapter adapter = (BaseAdapter)service.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				// Use new position				
				if (service.seekBar != null) {
					int pos = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);					
					service.seekBar.setProgress(pos);
					// A missing position extra counts as 0.
					service.setTimeCurrent(TimeFormatter.format(pos));
				}
				
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Change textviews
				String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");				
				// Missing or empty text shows the no-track string; other text is blanked while the
				// player is stopped, unless the title is null or already shows the no-track
				// string.
				if (text == null || text.length() == 0) text = service.getString(R.string.no_track); 
				else if (service.audioService != null && service.audioService.getPlayerState() == PlayerState.Stopped) {
					if (service.statusText != null && !service.statusText.equals(service.getString(R.string.no_track))) {
						text = "";						
					}							
				}
				service.setTrackTitle(text);
				
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				// Change textviews
				String errorMsg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it is.
				if (errorMsg != null) {
					service.setTrackTitle(errorMsg);
				}
			}							
		}
    }	
}
