/*
 * Updates the activity's player controls from audio service broadcasts, but only while the
 * activity reports that a playlist is playing. State changes drive the play/pause buttons,
 * blinking, seek bar and title, then refresh the track list; position, now-playing text and error
 * broadcasts update the seek bar, time label or title. The receiver reads and writes the
 * activity's fields directly, so it must be built with a non-null activity.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

	// BroadcastReceiver class that receives player events broadcast by the audio service.
	//
	public class Audio95487$AudioServiceReceiver extends BroadcastReceiver {
		final Audio95487 activity;
		
		public Audio95487$AudioServiceReceiver(final Audio95487 parent) {
			activity = parent;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Every broadcast is ignored unless the activity reports that a playlist is playing.
			if (activity.isPlayingPlaylist()) {
				if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
					final String stateString = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
					intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					final PlayerState state = PlayerState.valueOf(stateString);
					switch (state) {
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts blinking; every other handled state
						// stops it.
						activity.startBlinking();
						break;
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// The title is cleared only when the status text is not already the
						// no-track message, so that message stays visible.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Preparing:
						if (activity.audioService != null) {
							String title = activity.audioService.getNowPlayingText();
							activity.setTrackTitle(title);
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					default:
						break;
					}
					ListAdapter listAdapter =activity.getListAdapter();
					// The list adapter must be a BaseAdapter; refreshing it after each state
					// change lets the rows redraw for the new player state.
					BaseAdapter baseAdapter = (BaseAdapter)listAdapter;
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else if("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						final int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						// The same position value feeds both the seek bar and, through formatTime,
						// the elapsed-time label.
						activity.setCurrentTime(Audio95487.formatTime(seekPosition));
					}
				} else if("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlaying = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = activity.getString(R.string.no_track);
					} else{
						// Text that arrives while the player is stopped blanks the title, unless
						// the status text is the no-track message.
						if ((activity.audioService != null)
								&& activity.audioService.getPlayerState() == PlayerState.Stopped) {
							if (activity.statusText != null
									&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
								nowPlaying = "";
							}
						}
					}
					activity.setTrackTitle(nowPlaying);
				} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				 } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
					 final String message = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
					 if (message != null) {
						 activity.setTrackTitle(message);
					 }
				 }
			}
		}
	}
