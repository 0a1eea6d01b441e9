/*
 * Updates the activity's player controls from player-service broadcasts, and ignores every
 * broadcast while the activity is not playing its playlist. A state change adjusts title,
 * play/pause buttons, progress ticker and seek bar, then tells the list adapter to redraw so rows
 * reflect the new state; position, now-playing text and error broadcasts update just the seek bar,
 * time label or title.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Handles player state, position, now-playing text and error broadcasts
public class Audio95505$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio95505 activity;


    public Audio95505$AudioServiceReceiver(Audio95505 activity)
    {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
		if (activity.isPlayingPlaylist())
		{
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// The STATE extra holds a PlayerState constant name; Preparing resets the seek bar
				// and time to zero before the new track reports positions.
				switch (PlayerState.valueOf(state))
				{
					case Preparing:
					{ 
						if (activity.playerService != null)
						{
							activity.setTrackTitle(activity.playerService.getNowPlayingText()); 
						}
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTicker();
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
					} 
					break;
					case Playing:
					{
						activity.refreshControls();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTicker();
					} 
					break;
					case Paused:
					{
						activity.updatePlayPauseButtons(false);
						activity.startProgressTicker();
					}
					break;
					// On stop the title is cleared unless the status text already shows the
					// no-track string, so that message stays.
					case Stopped:
					{
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressTicker();
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
					}
					break;
					default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The position is shown both on the bar and as text from TimeFormatter;
					// without a seek bar neither is updated.
					int seekPos = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.setTimeCurrent(TimeFormatter.format(seekPos));
				}
				else
				{
				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{ 
				String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no-track string; while stopped, non-empty text
				// is blanked unless the status text already equals that string.
				if (nowPlayingText != null && nowPlayingText.length() != 0)
				{
					if (activity.playerService != null)
					{
						if (activity.playerService.getPlayerState() == PlayerState.Stopped)
						{
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							{
								nowPlayingText = "";
							}
						}
					}
				}
				else
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
			{ 
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
			{ 
				String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{ 
					activity.setTrackTitle(errorMessage);
				}
			}
		}
    }
}
