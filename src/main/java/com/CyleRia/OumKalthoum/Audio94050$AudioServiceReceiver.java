/*
 * Updates the Audio94050 player screen from playback broadcasts. State changes switch the play
 * buttons, seek bar and time display, then redraw the list. Position broadcasts move the seek bar
 * and the current time. Now-playing text and error messages set the track title. Every broadcast
 * is dropped while the activity is not playing its playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94050$AudioServiceReceiver extends BroadcastReceiver {
		final Audio94050 activity;

		public Audio94050$AudioServiceReceiver(final Audio94050 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// This check runs before the action is examined, so error and position broadcasts are
			// ignored too whenever the activity is not playing its playlist.
			if (!activity.isPlayingPlaylist()) {
				return;
			}

			// Player state changed broadcast
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				// Get state and player type
				String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				// The player type is read but not used
				int type = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

				// Preparing clears progress to 0 and shows the service's title. Playing and Paused
				// only switch the buttons. The time display is started for Paused and stopped in
				// the other three cases.
				switch (PlayerState.valueOf(state)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayButtons(true);
						activity.stopTimeDisplay();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");

						break;
					case Playing:
						activity.updateSeekBar();

						activity.updatePlayButtons(true);
						activity.stopTimeDisplay();

						break;
					case Paused:
						activity.updatePlayButtons(false);
						activity.startTimeDisplay();

						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayButtons(false);
						activity.stopTimeDisplay();

						// The title is blanked only when statusText is non-null and differs from
						// the no-track string, so an existing no-track message stays on screen.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}

						break;
				}

				// This runs after every state change, so the list rows redraw to show the new
				// player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			// position changed broadcast
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					// The same integer drives both the seek bar and formatTime, so both must use
					// the unit the service sends.
					activity.setCurrentTime(Audio94050.formatTime(position));
				}
			}
			// now-playing changed broadcast
			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. A real text is replaced by
				// an empty title when the service reports Stopped and the status is not already
				// the no-track text, which matches the Stopped case above.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getPlayerState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			}
			// track changed broadcast
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
			}
			// playback error broadcast
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");

				// An error broadcast without a message leaves the current title unchanged.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}

		}
	}
