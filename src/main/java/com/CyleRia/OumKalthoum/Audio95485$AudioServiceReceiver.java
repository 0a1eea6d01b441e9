/*
 * Updates the activity's playback controls from player broadcasts, but only while the activity is
 * playing its playlist. State changes drive the play/pause buttons, the seek bar, the elapsed-time
 * text and the refresh timer, then redraw the list; position, now-playing text and error
 * broadcasts update the seek bar, time and title.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95485$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio95485 activity;

	public Audio95485$AudioServiceReceiver(Audio95485 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		// Every broadcast is dropped when the activity is not playing its playlist.
		if (activity.isPlayingPlaylist())
		{
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
			{
				String stateExtraString = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				PlayerState state = PlayerState.valueOf(stateExtraString);
				switch (state)
				{
					case Preparing:
						// A track is starting, so the seek bar and elapsed time are reset to zero.
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
					
						activity.updatePlayPauseButtons(true);
						Audio95485.stopRefreshTimer(activity);
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");						
						break;

					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						Audio95485.stopRefreshTimer(activity);					
						break;

					case Stopped:
						// A stopped player clears the title unless statusText already equals the
						// no-track string.
						Audio95485.resetProgress(activity);
						activity.updatePlayPauseButtons(false);
						Audio95485.stopRefreshTimer(activity);
						if (activity.statusText != null)
						{
							if (!activity.statusText.equals(activity.getString(R.string.no_track)))
								activity.setTrackTitle("");
						}						
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						// The refresh timer runs only while paused; each other handled state stops
						// it.
						Audio95485.startRefreshTimer(activity);
						break;

					default:
						break;
				}

				// The list is redrawn after every state change so its rows can reflect the new
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing position extra moves the seek bar to 0.
					int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);	
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(Audio95485.formatTime(seekPosition));
				}
			}

			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string; non-empty text is blanked when the
				// player is stopped and statusText is not the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped &&
						 activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					nowPlayingText = "";
				activity.setTrackTitle(nowPlayingText);
			}
			
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
			{
				// Track changes need no handling here.
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
			{
				String msg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (msg != null) activity.setTrackTitle(msg);
			}
		}
	}	
}
