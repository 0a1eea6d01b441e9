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

			// Broadcasts arriving while the activity is not active are dropped without any update.
			if (!activity.isActive()) {
				return;
			}

			// Player state changed broadcast
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				// Get state and player type
				String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				// The player type is read but not used
				int type = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				switch (PlayerState.valueOf(state)) {
					case Preparing:
						if (activity.player != null) {
							activity.setNowPlayingText(activity.player.getTrackTitle());
						}
						activity.setPlaying(true);
						activity.updatePlayButtons();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setPositionText("0:00");

						break;
					case Playing:
						Audio94050.refreshPlayerInfo();
						activity.updateControls();

						activity.setPlaying(true);
						activity.updatePlayButtons();

						break;
					case Paused:
						activity.setPlaying(false);
						activity.showPausedState();

						break;
					case Stopped:
						activity.onPlayerStopped();
						activity.setPlaying(false);
						activity.updatePlayButtons();

						// The text is cleared only when it is not already the no-track
						// placeholder, so that placeholder survives a stop.
						if (activity.nowPlayingText != null
								&& !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
							activity.setNowPlayingText("");
						}

						break;
				}

				// Redraws the list after every state change, so the row for the playing track
				// reflects the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			// position changed broadcast
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setPositionText(Audio94050.formatTime(position));
				} else {
					// Without a seek bar, the position is pulled again instead of being taken from
					// the extra.
					Audio94050.refreshPosition();
				}
			}
			// now-playing changed broadcast
			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio94050.refreshNowPlaying();
				String nowPlaying = intent
						.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// An empty text shows the no-track placeholder. Once playback has stopped, any
				// other stale title is cleared.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.player != null
						&& activity.player.getState() == PlayerState.Stopped
						&& activity.nowPlayingText != null
						&& !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				activity.setNowPlayingText(nowPlaying);
			}
			// track changed broadcast
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
			}
			// playback error broadcast
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");

				if (error != null) {
					activity.setNowPlayingText(error);
				}
			}

		}
	}
