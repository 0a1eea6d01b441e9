/*
 * Mirrors the audio service's broadcasts in the fragment's playback controls, but only while the
 * fragment reports that it is playing a playlist item. State changes update the title, play/pause
 * buttons, blinking and seek bar, then redraw the list. Position changes move the seek bar and the
 * time text. Changes to the now-playing text set the title, and errors show their message as the
 * title.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Broadcast receiver to receive broadcasts from the Audio service
	public class Audio94056$AudioServiceReceiver extends BroadcastReceiver {

		final Audio94056 fragment;

		public Audio94056$AudioServiceReceiver(Audio94056 fragment) {
			this.fragment = fragment;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Any broadcast received while no playlist item is playing is ignored.
			if (fragment.isPlayingPlaylistItem()) {
				if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
					// Check state
					String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
					int playerType = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					// valueOf throws NullPointerException if the STATE extra is missing, or
					// IllegalArgumentException if it is not a PlayerState name.
					PlayerState state = PlayerState.valueOf(stateName);
					switch (state) {
					case Preparing:
						if (fragment.audioService != null)
							fragment.setTrackTitle(fragment.audioService.getNowPlayingText());
						fragment.updatePlayPauseButtons(true);
						fragment.stopBlinking();
						// Preparing a new track resets the seek bar and the time text to zero.
						if (fragment.seekBar != null)
							fragment.seekBar.setProgress(0);
						fragment.setCurrentTime("0:00");
						break;
					case Stopped:
						fragment.resetProgress();
						fragment.updatePlayPauseButtons(false);
						fragment.stopBlinking();
						// Stopped clears the title unless statusText equals the no_track string.
						if (fragment.statusText != null && 
								!fragment.statusText.equals(fragment.getString(R.string.no_track)))
							fragment.setTrackTitle("");
						break;
					case Playing:
						fragment.refreshSeekBar();
						fragment.updatePlayPauseButtons(true);
						fragment.stopBlinking();
						break;
					case Paused:
						fragment.updatePlayPauseButtons(false);
						fragment.startBlinking();
						break;
					default:
						break;
					}
					// List rows are redrawn after every state change, whatever the state.
					BaseAdapter adapter = (BaseAdapter) fragment.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
					if (fragment.seekBar != null) {
						int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
						fragment.seekBar.setProgress(position);
						fragment.setCurrentTime(TimeFormatter.format(position));
					} else {
						// Without a seek bar, the position extra is ignored and refreshSeekBar is
						// called instead.
						fragment.refreshSeekBar();
					}
				} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String newTrackTitle = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
					// Missing or empty text shows the no_track string. Non-empty text is blanked
					// while the player is stopped and statusText is not no_track, which matches
					// the Stopped case.
					if (newTrackTitle == null || newTrackTitle.length() == 0) {
						newTrackTitle = fragment.getString(R.string.no_track);
					} else {
						if (fragment.audioService != null 
							&& fragment.audioService.getPlayerState() == PlayerState.Stopped
							&& fragment.statusText != null 
							&& !fragment.statusText.equals(fragment.getString(R.string.no_track)))
							newTrackTitle = "";
					}
					fragment.setTrackTitle(newTrackTitle);
				} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
					// Track changes need no handling here
				} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
					String error = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
					if (error != null) {
						fragment.setTrackTitle(error);
					}
				}
			}
		}
	}
