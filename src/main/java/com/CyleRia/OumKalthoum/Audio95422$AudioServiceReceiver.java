/*
 * Updates the owning screen from the audio player service's broadcasts, and only while the owner
 * reports that it is playing a playlist. A state change updates the play buttons, the blinking
 * indicator, the seek bar and the title, then refreshes the list adapter. Position changes move
 * the seek bar and the time text. Text changes and errors replace the track title.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Handles the state, position, text and error broadcasts of the audio player service
public class Audio95422$AudioServiceReceiver
extends BroadcastReceiver
{
	public Audio95422$AudioServiceReceiver(Audio95422 owner)
	{
		this.owner = owner; 
	}
	final Audio95422 owner;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
        // Broadcasts that arrive while no playlist is playing are ignored entirely, so the
        // controls keep their last values.
        if (this.owner.isPlayingPlaylist())
        {
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
			{
				final String state_name = intent.getStringExtra(
												"com.CyleRia.OumKalthoum.extra.STATE");
				// The player type is read and then discarded; no branch depends on it.
				intent.getIntExtra(
				    "com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf needs the exact name of an enum constant.
				final PlayerState state = 
						PlayerState.valueOf(state_name);					
				switch (state)
				{
                    // A new track is starting, so the seek bar and the time text are reset to zero
                    // before any POSITION_CHANGED arrives.
                    case Preparing:
                    {
                        if (owner.mAudioService != null)
                        {
                            owner.setTrackTitle(owner.mAudioService.getNowPlayingText());
                        }
                        owner.updatePlayButtons(true);
                        owner.stopBlinking();
                        if (owner.mSeekBar != null)
                        {
                            owner.mSeekBar.setProgress(0);
                        }
                        final String time_00 = "0:00";
                        owner.setCurrentTime(time_00);
                    }
                    break;
					case Stopped:
					    owner.resetProgress();
						owner.updatePlayButtons(false);
						owner.stopBlinking();
						if (owner.mStatusText != null)
						{
						    // The title is cleared only when mStatusText does not equal the
						    // no_track string.
						    if (!owner.mStatusText.equals(owner.getString(R.string.no_track)))
						    {
						        owner.setTrackTitle("");
						    }
						}
						break;
					case Playing:
						owner.refreshControls();
						owner.updatePlayButtons(true);
						owner.stopBlinking();
						break;
					case Paused:
						owner.updatePlayButtons(false);
						owner.startBlinking();
						break;
		         	default:
		        	    break;
				}
				// Notified after every state change so the list rows redraw with the new player
				// state.
				final BaseAdapter adapter = 
				    (BaseAdapter) owner.getListAdapter();
				if (adapter != null)
				{
				    adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
			{
				if (owner.mSeekBar != null)
				{
					// A missing extra gives position 0, so the bar returns to the start and the
					// time shows formatTime(0).
					int seek_position =
							intent.getIntExtra(
									"com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					owner.mSeekBar.setProgress(seek_position);
					final String current_time = 
					    Audio95422.formatTime(seek_position);
					owner.setCurrentTime(current_time);
				}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String trackTitle = intent.getStringExtra(
										    "com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the no_track string; a stopped player blanks the
				// title instead, unless mStatusText equals that string.
				if (trackTitle == null || trackTitle.length() == 0)
				{
				    trackTitle = owner.getString(R.string.no_track);
				}
                else if (owner.mAudioService != null 
                            && owner.mAudioService.getPlayerState() == PlayerState.Stopped
                            && owner.mStatusText != null)
                {
                    if (!owner.mStatusText.equals(owner.getString(R.string.no_track)))
                    {
                        trackTitle = "";
                    }
                }
				owner.setTrackTitle(trackTitle);
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
			{
			    // nothing to update
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
			{
				String errorMessage = 
				    intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title unchanged.
				if (errorMessage != null)
				{
					owner.setTrackTitle(errorMessage);
				}
			}
        } // end if playing playlist
	} // end onReceive
}
