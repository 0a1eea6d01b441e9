/*
 * Keeps the activity's player controls in step with audio service broadcasts, but only while the
 * activity is playing its playlist. State changes set the play/pause buttons, seek bar, time blink
 * and title, then redraw the list. Position changes move the seek bar and elapsed-time text. Title
 * and error broadcasts replace the shown title.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95501$AudioServiceReceiver extends BroadcastReceiver {
	final Audio95501 activity;
	
	public Audio95501$AudioServiceReceiver(Audio95501 activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				final String newStateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0); // Not used.
				// valueOf throws if the STATE extra is missing or names no PlayerState constant.
				final PlayerState newState = PlayerState.valueOf(newStateName);
				switch (newState) {
				// Preparing resets progress to 0:00 and already shows the buttons as playing.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true /* playing */);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0 /* progress */);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false /* playing */);
					activity.stopTimeBlink();
					// The title is cleared only when the status text is not the 'no track' string,
					// so that placeholder stays.
					if ((activity.statusText != null) &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false /* playing */);
					activity.startTimeBlink();
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true /* playing */);
					activity.stopTimeBlink();
					break;
				default:
					break;
				}
				// The adapter is notified after every state change, including states the switch
				// ignores.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The seek position serves both as the bar progress and, once formatted, as
					// the elapsed time, so both use the same unit.
					final int seekPos = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0 /* defaultValue */);
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTimeText(Audio95501.formatTime(seekPos));
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// A missing or empty title falls back to 'no track'. A real title is blanked while
				// the player is stopped and something other than 'no track' is showing.
				if ((title == null) || (title.length() == 0)) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (/*
						 * Clear the title when the audio service is stopped and the status text
						 * is displaying something other than the default 'no track' string.
						 */
						((activity.audioService.getPlayerState() == PlayerState.Stopped)
							&& (activity.statusText != null)
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))) {
						title = "";
					}
				}
				activity.setTrackTitle(title);
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String title = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (title != null) {
					activity.setTrackTitle(title);
				}
			}
		}
	}
}
