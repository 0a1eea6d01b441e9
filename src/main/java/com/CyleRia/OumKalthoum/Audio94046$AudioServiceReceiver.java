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
		
		// Broadcasts are ignored while the activity is not bound to the audio service.
		if (activity.isAudioServiceBound()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				// Update UI state
				String playerStateName 
					= intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				
				// valueOf throws if the STATE extra is missing or is an unknown name.
				PlayerState playerState = PlayerState.valueOf(playerStateName);
				switch (playerState) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setNowPlayingText(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.resetSeekBar();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setPositionText("0:00");
						break;
					case Playing:
						activity.clearTrackState();
						activity.updateTrackDetails();

						activity.updatePlayPauseButtons(true);
						activity.resetSeekBar();
						
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.pauseSeekUpdates();
						break;
					case Stopped:
						activity.stopSeekUpdates();
						activity.updatePlayPauseButtons(false);
						activity.resetSeekBar();
						// Clears the text only when it is not already the "no track" placeholder,
						// so that placeholder stays visible.
						if (activity.nowPlayingText != null 
							&& !activity.nowPlayingText
								.equals(activity.getString(R.string.no_track))) {
							activity.setNowPlayingText("");
						}
						break;
					default:
				}
				
				// Update list too
	            final ListAdapter listAdapter = activity.getListAdapter();
	            if (listAdapter != null) {
	            	// The cast assumes the list adapter extends BaseAdapter. Any other adapter
	            	// type throws ClassCastException.
	            	final BaseAdapter baseAdapter = (BaseAdapter) listAdapter;
	                if (baseAdapter != null) {
	                    baseAdapter.notifyDataSetChanged();
	                }
	            }
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = 
						intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					// Without a seek bar there is no place to show the position, so the track info
					// is hidden instead.
					activity.setPositionText(Audio94046.formatPosition(seekPosition)); 
				}
				else {
					activity.hideTrackInfo();
				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				activity.clearNowPlayingText();
				String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the "no track" string.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null 
					&& activity.audioService.getPlayerState() == PlayerState.Stopped
					&&	activity.nowPlayingText != null 
					&&  !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
					// While stopped, new text is blanked unless the placeholder is shown.
					text = "";
				}
				activity.setNowPlayingText(text);
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setNowPlayingText(message);
				}
			}
		}
	}
}
