/*
 * Updates the activity's player controls from audio service broadcasts, but only while the
 * activity reports it is playing its playlist. State changes toggle the play/pause buttons and the
 * progress ticker, position changes move the seek bar and elapsed time, and now-playing text and
 * error messages go to the track title.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95416$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio95416 activity;
	
	public Audio95416$AudioServiceReceiver(Audio95416 act) {
		activity = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// When the activity is not playing its playlist, every broadcast is dropped and the
		// controls stay as they are.
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			
                // The STATE extra must hold the name of a PlayerState constant; valueOf throws on
                // any other value.
                switch (PlayerState.valueOf(playerStateText))
            	{
                case Playing:
                	activity.updatePlayerControls();
                	activity.updatePlayPauseButtons(true);
                	activity.stopProgressTicker();
                	break;
                case Paused:
                	activity.updatePlayPauseButtons(false);
                	activity.startProgressTicker();
                	break;
                // The title is cleared only when the status text differs from the no-track string,
                // so that message stays visible.
                case Stopped:
                	activity.resetProgress();
                	activity.updatePlayPauseButtons(false);
                	activity.stopProgressTicker();
                	if (activity.statusText != null &&
                		!activity.statusText.equals(activity.getString(R.string.no_track))) {
    					activity.setTrackTitle("");
    				}
                	break;
                // Preparing shows the service's now-playing text and resets the seek bar and time
                // to zero for the new track.
                case Preparing:
                	if (activity.audioService != null) {
    							activity.setTrackTitle(activity.audioService.getNowPlayingText());
    						}
                	activity.updatePlayPauseButtons(true);
                	activity.stopProgressTicker();
                	if (activity.seekBar != null)
    							activity.seekBar.setProgress(0);
    						activity.setTimeCurrent("0:00");
                	break;
            	}
                // After any state change the list adapter is told its data changed, so the rows
                // are redrawn.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition =
							intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					// The position extra serves both as seek bar progress and as the value passed
					// to formatTime; it defaults to 0.
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(Audio95416.formatTime(seekPosition));
				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String npText =
						intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				String display;
				// Missing or empty text shows the no-track string. When the service is stopped and
				// the status text is not that string, the title is blanked instead of showing the
				// text.
				if (npText == null || npText.length() == 0) {
					display = activity.getString(R.string.no_track);
				}
				else {
					display = npText;
					if (activity.audioService != null &&
						activity.audioService.getPlayerState() == PlayerState.Stopped) {
						if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
							display = "";
						}
					}
				}
				activity.setTrackTitle(display);
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
