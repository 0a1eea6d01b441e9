package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94051$AudioServiceReceiver extends BroadcastReceiver {

		final Audio94051 activity;

		public Audio94051$AudioServiceReceiver(Audio94051 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// If we don't know about the audio service then
			// we don't do anything at all.
			if (!activity.isAudioServiceBound()) return;

			final String action = intent.getAction();
			final String actionPlayerStateChanged =
					"com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED";
			final String actionSeekPositionChanged =
					"com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED";
			final String actionErrorMessage =
					"com.CyleRia.OumKalthoum.broadcast.ERROR";
			final String actionTrackChanged =
					"com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED";
			final String actionNowPlayingTextChanged =
					"com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED";

			if (actionPlayerStateChanged.equals(action)) {
				String playerStateName = intent.getStringExtra(
						"com.CyleRia.OumKalthoum.extra.STATE");
				// The player type is read but not used.
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				PlayerState playerState = PlayerState.valueOf(
						playerStateName);
				switch (playerState) {
				case Paused:
					activity.updatePlayButton(false);
					activity.showPaused();
					break;

				case Playing:
					Audio94051.startSeekUpdates();
					activity.refreshTrackDisplay();
					activity.updatePlayButton(true);
					activity.updateControls();
					break;

				case Preparing:
					if (activity.audioService != null) {
						activity.setNowPlayingText(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButton(true);
					activity.updateControls();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setSeekPositionText("0:00");
					break;

				case Stopped:
					activity.stopSeekUpdates();
					activity.updatePlayButton(false);
					activity.updateControls();
					// The now playing line is cleared on stop unless it already shows the "no
					// track" text.
					if (activity.nowPlayingText != null && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
						activity.setNowPlayingText("");
					}
					break;

				default:
					break;
				}

				// Tell the ListView to update
				final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if (actionSeekPositionChanged.equals(action)) {
				if (activity.seekBar != null) {
					int seconds = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					// The seek bar progress is set in whole seconds, the same unit used for the
					// position text.
					activity.seekBar.setProgress(seconds);
					activity.setSeekPositionText(Audio94051.formatSeconds(seconds));
				} else {
					Audio94051.updateSeekDisplay();
				}
			} else if (actionNowPlayingTextChanged.equals(action)) {
				Audio94051.refreshNowPlaying();
				String nowPlaying = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					// If the music player isn't playing
					// then don't show our record of the now playing text,
					// unless it is the "no track" text.
					if (activity.audioService != null && activity.audioService.getState() ==
							PlayerState.Stopped) {
						if (activity.nowPlayingText != null && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				activity.setNowPlayingText(nowPlaying);
			} else if (actionTrackChanged.equals(action)) {

				// Nothing needs doing here.

			} else if (actionErrorMessage.equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setNowPlayingText(errorMessage);
				}
			}
		}
	}
