/*
 * Relays player broadcasts to the Audio95418 screen it was built with, but only while that screen
 * reports that it is playing its playlist. State changes set the play/pause buttons, seek bar,
 * time text, track title and playback checker, then redraw the list. Position changes move the
 * seek bar and time text, and now-playing text and error messages go to the track title.
 */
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
		
		// All updates are skipped while the player is not playing this playlist, so events arriving
		// then are lost rather than queued.
		if (this.audio.isPlayingPlaylist()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				int playerType =
					intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				
				// state must be the name of a PlayerState constant; valueOf throws for anything
				// else, including a missing extra.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (this.audio.audioService != null) {
						this.audio.setTrackTitle(this.audio.audioService.getNowPlayingText());
					}
					
					this.audio.updatePlayPauseButtons(true);
					this.audio.stopPlaybackChecker();
					if (this.audio.seekBar != null) {
						this.audio.seekBar.setProgress(0);
					}
					// A track being prepared starts from zero progress and a 0:00 time.
					this.audio.setCurrentTimeText("0:00");
					break;
				case Stopped:
					this.audio.resetSeekBar();
					this.audio.updatePlayPauseButtons(false);
					this.audio.stopPlaybackChecker();
					// The title is cleared unless statusText equals the no_track string, so that
					// placeholder survives a stop.
					if (this.audio.statusText != null
						&& !this.audio.statusText
							.equals(this.audio.getString(R.string.no_track))) {
						this.audio.setTrackTitle("");
					}
					break;
				case Playing:
					this.audio.updateSeekBar();
					this.audio.updatePlayPauseButtons(true);
					this.audio.stopPlaybackChecker();
					break;
				case Paused:
					this.audio.updatePlayPauseButtons(false);
					// Paused is the only state that starts the playback checker; Preparing,
					// Stopped and Playing all stop it.
					this.audio.startPlaybackChecker();
					break;
				default:
					break;
				}
				
				/*
				 * update list view */
				 BaseAdapter audioAdapter = (BaseAdapter) this.audio
				 .getListAdapter();
				 // Redrawn after every state change so the rows reflect the new player state.
				 if (audioAdapter != null) {
					 audioAdapter.notifyDataSetChanged();
				 }
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED"
				.equals(action)) {
				/*
				 * update seek bar */
				if (this.audio.seekBar != null) {
					int seekPosition =
						intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION",
							0);
					
					this.audio.seekBar.setProgress(seekPosition);
					// The same value drives the bar and, through TimeFormatter, the elapsed-time
					// text.
					this.audio.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
				String nowPlaying =
					intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				
				// Missing or empty text shows the no_track string. Non-empty text is blanked when
				// the player is Stopped and statusText is not already no_track, matching the
				// Stopped case above.
				if (nowPlaying != null && nowPlaying.length() != 0) {
					if (this.audio.audioService != null
						&& this.audio.audioService.getPlayerState() == PlayerState.Stopped) {
						if (this.audio.statusText != null
							&& !this.audio.statusText.equals(this.audio
								.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				} else {
					nowPlaying = this.audio.getString(R.string.no_track);
				}
				
				this.audio.setTrackTitle(nowPlaying);
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED"
				.equals(action)) {
				
			} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String errorMessage =
					intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					this.audio.setTrackTitle(errorMessage);
				}
			}
		}
	}
	
	final com.CyleRia.OumKalthoum.Audio95418 audio;
}
