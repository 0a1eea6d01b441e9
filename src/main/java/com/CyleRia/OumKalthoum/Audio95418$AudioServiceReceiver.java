package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95418$AudioServiceReceiver extends BroadcastReceiver {
	public Audio95418$AudioServiceReceiver(Audio95418 audio) {
		super();
		this.audio = audio;
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent) */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// All updates are skipped while the player is not connected, so events arriving then are
		// lost rather than queued.
		if (this.audio.isPlayerConnected()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				int playerType =
					intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				
				// A missing STATE extra gives null and valueOf throws NullPointerException; an
				// unknown name throws IllegalArgumentException.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (this.audio.player != null) {
						this.audio.setStatusText(this.audio.player.getNowPlayingText());
					}
					
					this.audio.updatePlayPauseButton(true);
					this.audio.updateControls();
					if (this.audio.seekBar != null) {
						this.audio.seekBar.setProgress(0);
					}
					this.audio.setPositionText("0:00");
					break;
				case Stopped:
					this.audio.resetSeekBar();
					this.audio.updatePlayPauseButton(false);
					this.audio.updateControls();
					// The status text is cleared on stop unless it already shows the no-track
					// message.
					if (this.audio.statusText != null
						&& !this.audio.statusText
							.equals(this.audio.getString(R.string.no_track))) {
						this.audio.setStatusText("");
					}
					break;
				case Playing:
					Audio95418.refreshPlayerState();
					this.audio.updateNowPlaying();
					this.audio.updatePlayPauseButton(true);
					this.audio.updateControls();
					break;
				case Paused:
					this.audio.updatePlayPauseButton(false);
					this.audio.showPausedState();
					break;
				default:
					break;
				}
				
				/*
				 * update list view */
				 BaseAdapter audioAdapter = (BaseAdapter) this.audio
				 .getListAdapter();
				 if (audioAdapter != null) {
					 audioAdapter.notifyDataSetChanged();
				 }
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED"
				.equals(action)) {
				/*
				 * update seek bar */
				if (this.audio.seekBar != null) {
					// Defaults to 0 when the extra is missing, which moves the bar to the start.
					int seekPosition =
						intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION",
							0);
					
					this.audio.seekBar.setProgress(seekPosition);
					this.audio.setPositionText(Audio95418.formatPosition(seekPosition));
				} else {
					Audio95418.updateSeekBar();
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
				Audio95418.onNowPlayingTextChanged();
				String nowPlaying =
					intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				
				// Empty or missing text is shown as the no-track message; while stopped, any other
				// status text is replaced by an empty string.
				if (nowPlaying != null && nowPlaying.length() != 0) {
					if (this.audio.player != null
						&& this.audio.player.getState() == PlayerState.Stopped) {
						if (this.audio.statusText != null
							&& !this.audio.statusText.equals(this.audio
								.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				} else {
					nowPlaying = this.audio.getString(R.string.no_track);
				}
				
				this.audio.setStatusText(nowPlaying);
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED"
				.equals(action)) {
				
			} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String errorMessage =
					intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					this.audio.setStatusText(errorMessage);
				}
			}
		}
	}
	
	final com.CyleRia.OumKalthoum.Audio95418 audio;
}
