/*
 * Keeps the activity's playback controls in step with broadcasts from the audio service: player
 * state changes, seek position updates, now-playing text and error messages. Every broadcast is
 * dropped unless the activity reports that it is playing a playlist. State changes drive the
 * play/pause buttons, the seek bar and the refresh timer, then redraw the list.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95491$AudioServiceReceiver extends BroadcastReceiver {

	final Audio95491 activity;
	
	public Audio95491$AudioServiceReceiver(Audio95491 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		
		// Ignore broadcasts until the service is connected.
		if (!activity.isPlayingPlaylist())
		{
			return;
		}
	
		if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
		{
			String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
			intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			
			// The STATE extra must hold a PlayerState constant name, since valueOf throws on null
			// or unknown names.
			PlayerState newState = PlayerState.valueOf(stateName);

			switch(newState)
			{
			// A new track starts from zero, so the seek bar and the elapsed time are reset here.
			case Preparing:
				if (activity.audioService != null)
				{
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				Audio95491.stopRefreshTimer(activity);
				if (activity.seekBar != null) activity.seekBar.setProgress(0);
				activity.setCurrentTime("0:00");
				break;
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				Audio95491.stopRefreshTimer(activity);
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				// Paused is the only state here that starts the refresh timer; the others stop it.
				Audio95491.startRefreshTimer(activity);
				break;
			case Stopped:
				Audio95491.resetProgress(activity);
				activity.updatePlayPauseButtons(false);
				Audio95491.stopRefreshTimer(activity);
				// The title is cleared on stop unless it already shows the no-track placeholder.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					activity.setTrackTitle("");
				}
				break;
			}
			
			// The list is redrawn after every state change so rows can reflect the new player
			// state.
			BaseAdapter adapter = ((BaseAdapter)activity.getListAdapter());
			if (adapter != null) adapter.notifyDataSetChanged();
		} 
		else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
		{
			if (activity.seekBar != null)
			{
				// The same value feeds the seek bar and the formatted elapsed time, so both use
				// one unit.
				int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(Audio95491.formatTime(position));
			}
		} 
		else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
		{
			// no need in this implementation
		} 
		else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String statusText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
			// Empty text shows the no-track placeholder; non-empty text is blanked while the
			// player is stopped, unless the placeholder is already showing.
			if (statusText == null || statusText.length() == 0)
			{
				statusText = activity.getString(R.string.no_track);
			}
			else if (activity.audioService != null &&
					 activity.audioService.getPlayerState() == PlayerState.Stopped)
			{
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					statusText = "";
				}
			}
			activity.setTrackTitle(statusText);
		}
		else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
		{
			final String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
			if (errorMessage != null)
			{
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
