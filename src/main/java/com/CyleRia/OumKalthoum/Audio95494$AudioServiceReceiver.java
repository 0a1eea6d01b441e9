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

		// Broadcasts that arrive while the service is not bound are ignored, because the handlers
		// below read audioService state.
		if (!this.activity.isServiceBound()) {
		} else {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra(
						"com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlayerState, so the
				// sender must always include a valid name.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (this.activity.audioService != null)
						this.activity.setNowPlayingText(this.activity.audioService.getNowPlayingText());
					Audio95494.access$3900(this.activity, true);
					Audio95494.access$6100(this.activity);
					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);
					this.activity.setPositionText("0:00");
					break;

				case Stopped:
					Audio95494.access$6500(this.activity);
					Audio95494.access$3900(this.activity, false);
					Audio95494.access$6100(this.activity);
					// A "no track" message that is already showing is kept; any other now-playing
					// text is cleared when playback stops.
					if ((this.activity.nowPlayingText == null)
							|| this.activity.nowPlayingText.equals(this.activity
									.getString(R.string.no_track)))
						break;
					this.activity.setNowPlayingText("");
					break;

				case Playing:
					Audio95494.access$3300();
					this.activity.refreshPlayingState();
					Audio95494.access$3900(this.activity, true);
					Audio95494.access$6100(this.activity);
					break;

				case Paused:
					Audio95494.access$3900(this.activity, false);
					Audio95494.access$6800(this.activity);
					break;

				default:
					break;
				}

				BaseAdapter listAdapter = (BaseAdapter) this.activity
						.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (this.activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);

					this.activity.seekBar.setProgress(position);
					this.activity.setPositionText(Audio95494.access$3000(position));
				} else {
					Audio95494.access$4000();
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = null;
				Audio95494.access$4400();
				nowPlaying = intent
						.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
					// Incoming text is dropped while playback is stopped, so a late notice does
					// not bring back a title after Stopped has cleared it.
					if ((this.activity.audioService != null)
							&& (this.activity.audioService.getState() == PlayerState.Stopped)
							&& (this.activity.nowPlayingText != null)
							&& (!this.activity.nowPlayingText.equals(this.activity
									.getString(R.string.no_track))))
						nowPlaying = "";
				} else {
					// A null or empty text is shown as the "no track" string.
					nowPlaying = this.activity.getString(R.string.no_track);
				}
				this.activity.setNowPlayingText(nowPlaying);
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR"
					.equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					this.activity.setNowPlayingText(errorMessage);
			}
		}
	}
}
