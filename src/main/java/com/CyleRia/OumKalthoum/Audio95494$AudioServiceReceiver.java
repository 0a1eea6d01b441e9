/*
 * Mirrors playback broadcasts from the audio service into the activity's controls. Player state
 * changes drive the play/pause buttons, time blinking, progress bar and track title. Position
 * updates move the progress bar and clock, and now-playing text or error messages replace the
 * title. It calls back directly into the activity passed to its constructor and reads that
 * activity's fields.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95494$AudioServiceReceiver extends BroadcastReceiver {
	final Audio95494 activity;

	public Audio95494$AudioServiceReceiver(Audio95494 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts are ignored unless the service plays this activity's playlist.
		if (!this.activity.isPlaybackActive()) {
		} else {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra(
						"com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException for a name that is no PlayerState constant.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (this.activity.m_audioService != null)
						this.activity.setTrackTitle(this.activity.m_audioService.getNowPlayingText());
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopTimeBlink();
					if (this.activity.m_progressBar != null)
						this.activity.m_progressBar.setProgress(0);
					this.activity.setCurrentTime("0:00");
					break;

				case Stopped:
					this.activity.resetProgress();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopTimeBlink();
					// When the status text is absent or already shows the no-track message, the
					// title is left as it is; otherwise it is cleared.
					if ((this.activity.m_statusText == null)
							|| this.activity.m_statusText.equals(this.activity
									.getString(R.string.no_track)))
						break;
					this.activity.setTrackTitle("");
					break;

				case Playing:
					this.activity.updatePlaybackUi();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopTimeBlink();
					break;

				case Paused:
					this.activity.updatePlayPauseButtons(false);
					this.activity.startTimeBlink();
					break;

				default:
					break;
				}

				// The list is refreshed after every state change, including states that fall to
				// the default case.
				BaseAdapter listAdapter = (BaseAdapter) this.activity
						.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (this.activity.m_progressBar != null) {
					int position = intent.getIntExtra(
							"com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);

					// The same position value feeds both the bar and the formatted time label; a
					// missing extra sets both to 0.
					this.activity.m_progressBar.setProgress(position);
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = null;
				nowPlaying = intent
						.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
					// Non-empty text is blanked while the player is stopped and the status shows
					// something other than the no-track message; empty or missing text becomes the
					// no-track message.
					if ((this.activity.m_audioService != null)
							&& (this.activity.m_audioService.getPlayerState() == PlayerState.Stopped)
							&& (this.activity.m_statusText != null)
							&& (!this.activity.m_statusText.equals(this.activity
									.getString(R.string.no_track))))
						nowPlaying = "";
				} else {
					nowPlaying = this.activity.getString(R.string.no_track);
				}
				this.activity.setTrackTitle(nowPlaying);
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR"
					.equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					this.activity.setTrackTitle(errorMessage);
			}
		}
	}
}
