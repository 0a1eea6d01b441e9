package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A {@link BroadcastReceiver} used to pick up on changes to the
 * audio service by tracking broadcasts about its state.
 */
public class Audio94042$AudioServiceReceiver extends BroadcastReceiver {
	
	/** 
	 * Creator. Sets a link to the outer Activity instance.
	 * 
	 * @param instance
	 * 			  Instance of the application activity whose views
	 * 			  this receiver updates.
	 */
	public Audio94042$AudioServiceReceiver(Audio94042 instance){
		this.owner = instance;
	}
	
	/** 
	 * Reference to the instance of {@link Audio94042 Audio94042} within
	 * whose context and lifespan this BroadcastReceiver operates.
	 */
	final Audio94042 owner;
	
	/** 
	 * Standard onReceive event handler for receiving broadcasts.
	 */
	@Override
	public void onReceive(Context context, Intent inttnt) {
		String action = inttnt.getAction();
		// Every broadcast is ignored unless the screen's playlist is the one playing, so updates
		// for another playlist never reach these views.
		if (!this.owner.isCurrentPlaylistPlaying()) {
			return;
		}

		if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
			// valueOf throws if the STATE extra is missing or is not a PlayerState name.
			final PlayerState newState = PlayerState.valueOf(inttnt.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE"));
			int playerID = inttnt.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

			switch (newState) {
			case Playing:
				this.owner.updateSeekBar();
				this.owner.updatePlayPauseButtons(true);
				this.owner.stopTimeBlink();
				break;
			case Paused:
				this.owner.updatePlayPauseButtons(false);
				// The current time blinks while paused.
				this.owner.startTimeBlink();
				break;
			case Preparing:
				if (this.owner.audioService != null) {
					this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());
				}
				this.owner.updatePlayPauseButtons(true);
				this.owner.stopTimeBlink();
				if (this.owner.seekBar != null){
					this.owner.seekBar.setProgress(0);
				}
				// The label is reset together with the seek bar so a new track starts showing
				// zero.
				this.owner.setTimeCurrent("0:00");
				break;
			case Stopped:
				this.owner.resetProgress();
				this.owner.updatePlayPauseButtons(false);
				this.owner.stopTimeBlink();
				// The title is cleared on stop unless it already shows the "no track" text.
				if (this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
					this.owner.setTrackTitle("");
				}
				break;
			default:
				break;
			}

			BaseAdapter listAdapter = (BaseAdapter) this.owner.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}

		} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
			if (this.owner.seekBar != null) {
				final int seekPosition = inttnt.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
				this.owner.seekBar.setProgress(seekPosition);
				this.owner.setTimeCurrent(Audio94042.formatTime(seekPosition));
			} else {
				// With no seek bar the position extra is unused and the owner refreshes the seek
				// bar itself.
				this.owner.updateSeekBar();
			}
		} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String msg = inttnt.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
			// An empty or missing text falls back to the "no track" string; while stopped any
			// other text is blanked instead.
			if (msg == null || msg.length() == 0) {
				msg = this.owner.getString(R.string.no_track);
			} else if (this.owner.audioService != null && this.owner.audioService.getPlayerState() == PlayerState.Stopped) {
				if (this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
					msg = "";
				}
			}
			this.owner.setTrackTitle(msg);
		} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do.
		} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
			
			final String message = inttnt.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
			if (message != null) {
				this.owner.setTrackTitle(message);
			}
			
		}
	}
	
}
