/*
 * Updates the activity's playback screen from audio service broadcasts. State changes drive the
 * play buttons, the blinking time and the track title; position changes move the seek bar and time
 * label; text and error broadcasts set the title. Every broadcast is ignored unless the activity
 * is playing its current playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/*
 * Receive AudioService broadcasts, and switch to the Now Playing tab
 */
public class Audio94037$AudioServiceReceiver extends BroadcastReceiver {
	final Audio94037 activity;

	public Audio94037$AudioServiceReceiver(Audio94037 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String statename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// A missing or unknown state name makes valueOf throw, so the sender must always
				// supply a valid PlayerState name.
				switch (PlayerState.valueOf(statename)) {
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayButtons(true);
					activity.stopCurrentTimeBlink();
					break;
				case Paused:
					activity.updatePlayButtons(false);
					activity.startCurrentTimeBlink();
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayButtons(false);
					activity.stopCurrentTimeBlink();
					// Clears the title on stop unless the status text already shows the no-track
					// message.
					if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// Shows the upcoming track's text and puts the seek bar and time back to zero
				// before playback begins.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					activity.stopCurrentTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				default:
					break;
				}

				// Every state change redraws the list rows through the adapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// One position value feeds both the bar and the formatted time label, so the
					// two stay in step.
					int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String note = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track message; real text is blanked while
				// the service is stopped and the status text shows something other than the
				// no-track message.
				if (note == null || note.length() == 0) {
					note = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						note = "";
					}
				}
				activity.setTrackTitle(note);
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String note = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (note != null) {
					activity.setTrackTitle(note);
				}
			}
		}
	}

};
