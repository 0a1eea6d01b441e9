/*
 * Reflects audio service broadcasts in the owner's screen. State changes update the play/pause
 * buttons, seek bar, blinking time and track title, and then redraw the list. Position broadcasts
 * move the seek bar and time label. Text and error broadcasts set the title. Nothing changes
 * unless the owner is playing its playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95499$AudioServiceReceiver extends BroadcastReceiver {

	final Audio95499 owner;

	public Audio95499$AudioServiceReceiver(Audio95499 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (owner.isPlayingPlaylist()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// valueOf needs the exact constant name in the STATE extra and throws on any other
				// value.
				switch (PlayerState.valueOf(stateName)) {
					case Preparing:
						if (owner.audioService != null)
							owner.setTrackTitle(owner.audioService.getNowPlayingText());
						owner.updatePlayPauseButtons(true);
						owner.stopTimeBlink();
						if ((owner.seekBar != null))
							owner.seekBar.setProgress(0);
						owner.setTimeCurrent("0:00");
						break;
					case Stopped:
						owner.resetSeekBar();
						owner.updatePlayPauseButtons(false);
						owner.stopTimeBlink();
						// When stopped, the title is cleared unless the status text already shows
						// the no-track message.
						if ((owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track)))
							owner.setTrackTitle("");
						break;
					case Playing:
						owner.updateSeekBar();
						owner.updatePlayPauseButtons(true);
						owner.stopTimeBlink();
						break;
					case Paused:
						owner.updatePlayPauseButtons(false);
						owner.startTimeBlink();
						break;
					default:
						break;
				}
				// Redrawn after every state change so the list rows match the new player state.
				BaseAdapter listAdapter = (BaseAdapter) owner.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(position);
					// The same value drives both the seek bar and the time label, so both stay in
					// step.
					owner.setTimeCurrent(Audio95499.formatTime(position));
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String msg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no-track message. While the player is stopped, any other
				// text is blanked unless the status text already shows the no-track message.
				if (msg == null || msg.length() == 0)
					msg = owner.getString(R.string.no_track);
				else if (owner.audioService != null && owner.audioService.getPlayerState() == PlayerState.Stopped && owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
					msg = "";
				owner.setTrackTitle(msg);
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// ignored
			} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					owner.setTrackTitle(errorMessage);
			}
		}
	}
}
