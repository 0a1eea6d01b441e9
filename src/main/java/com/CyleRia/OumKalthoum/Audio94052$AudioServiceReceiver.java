/*
 * Turns the audio service's broadcasts into UI updates on the Audio94052 activity, and drops them
 * unless the activity is showing the playlist that is playing. A state change updates the title,
 * play buttons, seek bar and the blinking current time, then refreshes the track list. A position
 * change moves the seek bar and time text, a now-playing text change sets the title, and an error
 * shows its message; a track change needs no action.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94052$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio94052 activity;
	
	public Audio94052$AudioServiceReceiver(Audio94052 activity) 
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Constants for the service intents we're processing
		final String StateChangedAction = "com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED";
		final String PositionChangedAction = "com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED";
		final String TrackChangedAction = "com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED";
		final String NowPlayingTextChangedAction = "com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED";
		final String ErrorAction = "com.CyleRia.OumKalthoum.broadcast.ERROR";

		String action;
		action = intent.getAction();
		// The guard applies to every action, errors included.
		if (!this.activity.isPlayingCurrentPlaylist())
			return;  
		if (StateChangedAction.equals(action))
		{
			String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE"); // this will be the PlayerState
														// enum
			intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

			// match up the PlayerState enum value to the label for reading
			PlayerState ps = PlayerState.valueOf(state);

			switch (ps) 
			{
				case Preparing:
					if (this.activity.audioService != null)
					{
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					// update the menus
					this.activity.updatePlayButtons(true);
					this.activity.stopCurrentTimeBlink();
					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);
					this.activity.setCurrentTime("0:00");
					break;
				case Stopped:
					this.activity.resetProgress();
					this.activity.updatePlayButtons(false);
					this.activity.stopCurrentTimeBlink();
					// reset the Now Playing text
					if (this.activity.nowPlayingText != null && !this.activity.nowPlayingText.equals(this.activity.getString(R.string.no_track)))
						this.activity.setTrackTitle("");
					break;
				case Playing:
					this.activity.updatePlaybackUi();
					// update the menus
					this.activity.updatePlayButtons(true);
					this.activity.stopCurrentTimeBlink();
					break;
				case Paused:
					// update the menus
					this.activity.updatePlayButtons(false);
					// Paused starts the time blinking, while Preparing, Stopped and Playing stop
					// it.
					this.activity.startCurrentTimeBlink();
					break;
				default:
					break;
			}
			// refresh the track list
			BaseAdapter la = (BaseAdapter) this.activity.getListAdapter();

			// The cast above requires the list adapter to be a BaseAdapter, otherwise it throws
			// ClassCastException.
			if (la != null)
			{
				la.notifyDataSetChanged();
			}
		}
		else if (PositionChangedAction.equals(action))
		{
			if (this.activity.seekBar != null)
			{
				// One position value drives both the seek bar and the formatted time text.
				int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
				this.activity.seekBar.setProgress(seekPosition);
				this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
			}
		}
		else if (NowPlayingTextChangedAction.equals(action))
		{
			String msg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
			// Null or empty text shows no_track. Non-empty text while the player is Stopped
			// becomes "" unless the title is null or already no_track, in which case the new text
			// is shown. Otherwise the text is shown as sent.
			if (msg == null || msg.length() == 0)
			{
				msg = this.activity.getString(R.string.no_track);
			}
			else if (this.activity.audioService != null && this.activity.audioService.getPlayerState() ==
							PlayerState.Stopped)
			{
				if (this.activity.nowPlayingText != null && !this.activity.nowPlayingText.equals(this.activity.getString(R.string.no_track)))
				msg = "";
			}
			this.activity.setTrackTitle(msg);
		}
		else if (!TrackChangedAction.equals(action) && ErrorAction.equals(action))
		{
			String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
			if (errorMessage != null)
			{
				this.activity.setTrackTitle(errorMessage);
			}
		}
	}

}
