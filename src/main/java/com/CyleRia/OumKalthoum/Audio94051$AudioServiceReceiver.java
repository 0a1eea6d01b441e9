/*
 * Updates the activity's player controls from broadcasts sent by the audio service. Play state
 * drives the play buttons, time blinking, seek bar and title; position updates move the seek bar
 * and time label; text and error broadcasts set the title. Every update is skipped unless the
 * activity reports that its playlist is the one playing.
 */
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

			// Broadcasts are ignored unless the service plays this activity's playlist.
			if (!activity.isPlayingPlaylist()) return;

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
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				PlayerState playerState = PlayerState.valueOf(
						playerStateName);
				switch (playerState) {
				case Paused:
					Audio94051.refreshPlayButtons(activity, false);
					Audio94051.startTimeBlink(activity);
					break;

				case Playing:
					activity.updateSeekBar();
					Audio94051.refreshPlayButtons(activity, true);
					Audio94051.stopTimeBlink(activity);
					break;

				// A new track is starting, so the title is taken from the service, and the
				// progress and time label are reset to zero before any position broadcast arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio94051.refreshPlayButtons(activity, true);
					Audio94051.stopTimeBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					Audio94051.resetProgress(activity);
					Audio94051.refreshPlayButtons(activity, false);
					Audio94051.stopTimeBlink(activity);
					// The title is cleared unless statusText already equals the no-track string,
					// so that message stays visible.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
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
					// The extra is in whole seconds and is used both as seek bar progress and for
					// the formatted time, so the seek bar's range must also be in seconds.
					int seconds = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seconds);
					activity.setCurrentTime(Audio94051.formatTime(seconds));
				}
			} else if (actionNowPlayingTextChanged.equals(action)) {
				String nowPlaying = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					// If the music player isn't playing
					// then don't show our record of the now playing text,
					// unless it is the "no track" text.
					if (activity.audioService != null && activity.audioService.getPlayerState() ==
							PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if (actionTrackChanged.equals(action)) {

				// Nothing needs doing here.

			} else if (actionErrorMessage.equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
