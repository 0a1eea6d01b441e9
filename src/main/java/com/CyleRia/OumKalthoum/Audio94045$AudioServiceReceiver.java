/*
 * Updates the owner's player controls from the audio service's broadcasts, acting only while
 * owner.isPlayingPlaylist() is true. A state change is parsed with PlayerState.valueOf and sets
 * the title, play/pause buttons, progress ticker and seek bar, then refreshes the list adapter.
 * Position changes move the seek bar and time text, and now-playing text and error messages set
 * the title.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94045$AudioServiceReceiver extends BroadcastReceiver {
	final Audio94045 owner;

	public Audio94045$AudioServiceReceiver(Audio94045 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (owner.isPlayingPlaylist()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				switch (PlayerState.valueOf(state)) {
					// Preparing resets the shown position to zero and takes the title from the
					// service when it is bound.
					case Preparing:
						if (owner.audioService != null) {
							owner.setTrackTitle(owner.audioService.getNowPlayingText());
						}
						owner.updatePlayPauseButtons(true);
						owner.stopProgressTicker();
						if (owner.seekBar != null) {
							owner.seekBar.setProgress(0);
						}
						owner.setCurrentTime("0:00");
						break;
					case Stopped:
						owner.resetPlaybackPosition();
						owner.updatePlayPauseButtons(false);
						owner.stopProgressTicker();
						// The title is cleared only when it is not already the no-track string, so
						// that message survives a stop.
						if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
							owner.setTrackTitle("");
						}
						break;
					case Playing:
						owner.updateSeekBar();
						owner.updatePlayPauseButtons(true);
						owner.stopProgressTicker();
						break;
					case Paused:
						owner.updatePlayPauseButtons(false);
						// The ticker is started only on Paused; the other three states stop it.
						owner.startProgressTicker();
						break;
				}

				{
					// The adapter is told to redraw after every state change, whichever case ran.
					BaseAdapter listAdapter = (BaseAdapter)owner.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					final int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(position);
					// The same position value drives both the bar and the formatted time, so they
					// stay in step.
					owner.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String track = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no-track string; non-empty text is blanked instead when the
				// bound service is Stopped and the title does not already show the no-track
				// string.
				if (track == null || track.length() == 0) {
					track = owner.getString(R.string.no_track);
				} else if (owner.audioService != null
						&& owner.audioService.getPlayerState() == PlayerState.Stopped
						&& owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
					track = "";
				}
				owner.setTrackTitle(track);
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes
			} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					owner.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
