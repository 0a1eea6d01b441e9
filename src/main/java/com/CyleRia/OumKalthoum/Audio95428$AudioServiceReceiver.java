/*
 * Keeps the activity's playback controls in step with player broadcasts: state changes set the
 * play/pause buttons, ticker and progress, position updates move the seek bar and elapsed time,
 * and text updates set the track title. Every broadcast is ignored while the activity is not
 * playing its playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

	public class Audio95428$AudioServiceReceiver extends BroadcastReceiver
    {
		final Audio95428 activity;
		
		public Audio95428$AudioServiceReceiver(Audio95428 activity) { this.activity = activity; }

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Checked before the action, so no branch touches the controls during other playback.
			if (!activity.isPlayingPlaylist())
				return;
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				// The player type extra is read and discarded.
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				
				// state must name a PlayerState constant; valueOf throws for null or unknown text.
				switch (PlayerState.valueOf(state))
				{
					case Preparing:
				        if (activity.audioService != null)
				        	activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						// Preparing shows the playing button state but resets progress to 0 and
						// 0:00 for the new track.
						Audio95428.stopTicker(activity);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeCurrent("0:00");
						break;
						
					case Stopped:
						Audio95428.resetProgress(activity);
						activity.updatePlayPauseButtons(false);
						Audio95428.stopTicker(activity);
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					        activity.setTrackTitle("");
				    	break;
						
					case Playing:
			        	activity.refreshControls();
						activity.updatePlayPauseButtons(true);
						Audio95428.stopTicker(activity);
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// The ticker runs only while paused; Preparing, Stopped and Playing all
						// stop it.
						Audio95428.startTicker(activity);
						break;
				}
	        	// Redrawn after every state change so list rows reflect the new player state.
	        	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	        	if (adapter != null)
	        		adapter.notifyDataSetChanged();
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The same value drives the seek bar and formatTime, so both must use one
					// unit.
					int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(Audio95428.formatTime(position));
				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no-track message; non-empty text while stopped
				// is blanked unless the status already shows the no-track message.
				if (text == null || text.length() == 0)
			        text = activity.getString(R.string.no_track);
        		else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped)
        		{
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				        text = "";
        		}
				activity.setTrackTitle(text);
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
			{
		    }
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}
