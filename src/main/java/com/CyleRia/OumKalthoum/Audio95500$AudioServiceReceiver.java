/*
 * Keeps the Audio95500 player screen in step with player broadcasts: state changes, seek position,
 * now-playing text and error messages. A broadcast has an effect only while the activity reports
 * that it is playing its playlist. State changes adjust the title, play/pause buttons, blinking,
 * seek bar and elapsed time, and then redraw the track list.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95500$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio95500 activity;
	
	public Audio95500$AudioServiceReceiver(Audio95500 activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Every action is dropped unless the activity is playing its playlist.
		if(activity.isPlayingPlaylist())
		{
			if("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				// The player type is read but not used.
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				
				// valueOf throws on a null or unknown state string.
				switch(PlayerState.valueOf(state))
				{
					case Preparing:
						if(activity.audioService != null)
						{
							String trackTitle = activity.audioService.getNowPlayingText();
							activity.setTrackTitle(trackTitle);
						}

						// Preparing and Playing pass true here, Stopped and Paused pass false.
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if(activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeCurrent("0:00");
						break;

					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// The title is cleared only when the status text is not the no-track
						// message, so that message stays shown.
						if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					case Playing:
						activity.refreshPlayerUi();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						// Only Paused starts blinking; Preparing, Stopped and Playing all stop it.
						activity.startBlinking();
						break;

					default:
						break;
				}

				// The list is redrawn after every state change, including those the switch
				// ignores.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if( listAdapter != null )
					listAdapter.notifyDataSetChanged();
			}
			else if("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
			{
				if(activity.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					// The same position value moves the seek bar and, once formatted, becomes the
					// elapsed time.
					activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			}
			else if("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
		        String trackTitle = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Null or empty text shows the no-track message; otherwise, if the player is
				// stopped and the status text is not that message, the title is blanked.
				if(trackTitle == null || trackTitle.length() == 0)
					trackTitle = activity.getString(R.string.no_track);
				else if(activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					trackTitle = "";
				
				activity.setTrackTitle(trackTitle);
			}
			else if("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do on a track change
			}
			else if("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
			{
				String trackTitle = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if(trackTitle != null)
				  activity.setTrackTitle(trackTitle);
			}
		}
	}
}
