/*
 * Updates the player screen of an Audio94057 activity from the audio service's state, position,
 * now-playing text and error broadcasts, but only while the activity reports that it is playing a
 * playlist item. State changes drive the play/pause buttons, the pause blink and the seek bar, and
 * then redraw the list.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94057$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio94057 activity;
	
	
	/****************************************************************************************
	 * Constructor *
	 ***************/
	public Audio94057$AudioServiceReceiver(Audio94057 activity)
	{
		this.activity = activity;
	}
	
	
	/****************************************************************************************
	 * Overrides *
	 *************/
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		// Every broadcast is dropped while no playlist item is playing.
		if (activity.isPlayingPlaylistItem()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateValue = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a PlayerState name for valueOf to succeed.
				PlayerState playerState = PlayerState.valueOf(playerStateValue);
				switch (playerState) {
					// Preparing begins a new track: the title comes from the service, the seek bar
					// goes to 0 and the time to 0:00.
					case Preparing:
						if (activity.audioService != null) {
							String trackTitle = activity.audioService.getNowPlayingText();
							activity.setTrackTitle(trackTitle);
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.refreshSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Blinking marks a pause; every other handled state stops it.
						activity.startBlinking();
						break;
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// The title is cleared on stop unless the status text is missing or
						// already shows the no-track message.
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
							;
						}
						else {
							activity.setTrackTitle("");
						}
						break;
				}
				
				// The list is redrawn after every state change so that its rows match the new
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The same position value drives both the bar and, through TimeFormatter, the
					// time label. Without a seek bar, expandPlaylist is called instead.
					int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
				else {
					activity.expandPlaylist();
				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackText;
				trackText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track message. Non-empty text is blanked when
				// the player is stopped, unless the status text is missing or already the no-track
				// message.
				if (trackText != null && trackText.length() != 0) {
					if (activity.audioService != null) {
						if (activity.audioService.getPlayerState() == PlayerState.Stopped) {
							if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
								;
							}
							else {
								trackText = "";
							}
						}
					}
				}
				else {
					trackText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(trackText);
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				;
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String errorMsg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				// Only a message that is present replaces the title.
				if (errorMsg != null) {
					activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
