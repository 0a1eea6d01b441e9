/*
 * Updates an Audio95474 screen from the audio service's playback broadcasts, but only while that
 * screen's playlist is the one playing. A state change updates the play/pause buttons, the
 * blinking time display, the seek bar and the title, then refreshes the list. Position changes
 * move the seek bar and the time label. Now-playing text and error broadcasts set the title.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95474$AudioServiceReceiver extends BroadcastReceiver {
		final Audio95474 player;
		
		public Audio95474$AudioServiceReceiver(Audio95474 _player) {
			this.player = _player;
		}
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts about another playlist are ignored completely, even errors.
			if (player.isPlayingThisPlaylist()) {
			    // got a state change notification, update the play/pause button
			    if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
					// PLAYER_TYPE is read, but its value is not used.
					intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					// valueOf throws when STATE is missing or is not a PlayerState name, so
					// senders must always include a valid state.
					PlayerState state = PlayerState.valueOf(stateName);
					switch (state) {
					// A new track is being prepared: the title is taken from the service, and the
					// progress is reset to 0 and "0:00".
					case Preparing:
						if (player.audioService != null) {
							player.setTrackTitle(player.audioService.getNowPlayingText());
						}
						player.updatePlayPauseButtons(true);
						player.stopTimeBlink();
						if (player.seekBar != null) {
							player.seekBar.setProgress(0);
						}
						player.setCurrentTime("0:00");
						break;
					case Stopped:
						player.resetSeekBar();
						player.updatePlayPauseButtons(false);
						player.stopTimeBlink();
						// Clears the title when stopped, unless it already shows the no-track
						// text.
						if (player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track))) player.setTrackTitle("");
						break;
					case Playing:
						player.updateControls();
						player.updatePlayPauseButtons(true);
						player.stopTimeBlink();
						break;
					case Paused:
						player.updatePlayPauseButtons(false);
						player.startTimeBlink();
						break;
					default:
						break;
					}
					
					// Refreshed after every state change so that list rows showing the playing
					// item redraw.
					BaseAdapter current = (BaseAdapter)player.getListAdapter();
					if (current != null) current.notifyDataSetChanged();
				}
				// got a position change notification, update the progress bar
				else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
					if (player.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
						player.seekBar.setProgress(seekPosition);
						player.setCurrentTime(Audio95474.formatTime(seekPosition));
					}
					
				}
				// got a notification of a change in the now-playing text
				else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String statusText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
					// Empty text falls back to the no-track string; when the service is stopped
					// and the title does not already show no-track, the title is cleared instead.
					if (statusText == null || statusText.length() == 0) statusText = player.getString(R.string.no_track);
					else if (player.audioService != null && player.audioService.getPlayerState() == PlayerState.Stopped && player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track)))
						statusText = "";
					player.setTrackTitle(statusText);
				}
				// a track change needs no handling here
				else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				}
				// got an error notification, inform the user
				else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
					// display the error message to the user
					if (errorMessage != null) player.setTrackTitle(errorMessage);
				}
			}
		}
		
	}
