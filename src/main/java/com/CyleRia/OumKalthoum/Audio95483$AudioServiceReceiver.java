/*
 * Updates an Audio95483 activity's seek bar, play/pause buttons, position updates, track title and
 * list adapter from player broadcasts, chosen by action string. It holds the activity passed to
 * its constructor and reads its fields such as audioService, seekBar and statusText directly.
 * Every broadcast is ignored unless activity.isPlayingPlaylist() returns true at the moment it
 * arrives.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95483$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio95483 activity;

    public Audio95483$AudioServiceReceiver(Audio95483 audio)
    {
		activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action matches none of the literal-first equals checks below, so such a broadcast
        // changes nothing.
        String action = intent.getAction();
		// Broadcasts are handled only while the player plays this activity's playlist.
		if (activity.isPlayingPlaylist())
        {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // A missing or unrecognized state name makes valueOf throw instead of reaching the
                // default case.
                PlayerState playerstate = PlayerState.valueOf(state);
                switch (playerstate)
                {
                default:
                    break;

                case Stopped:
		            activity.resetSeekBar();
		            activity.updatePlayPauseButtons(false);
					activity.stopPositionUpdates();
				    // The title is cleared only when the status text exists and differs from the
				    // no_track string; a status showing a track name becomes an empty title, while
				    // the no_track text is left in place.
				    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
						 activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopPositionUpdates();
                    break;

                case Paused:
		            activity.updatePlayPauseButtons(false);
					activity.startPositionUpdates();
                    break;

                case Preparing:
                    if (activity.audioService != null)
                    {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                      activity.updatePlayPauseButtons(true);
		              activity.stopPositionUpdates();
                    if (activity.seekBar != null)
                    {
			            activity.seekBar.setProgress(0);
                    }
					activity.setCurrentTimeText("0:00");
                    break;
                }
                // Runs after every state change, the default case included, so the list rows are
                // redrawn against the new player state.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if (baseadapter != null)
                {
                    baseadapter.notifyDataSetChanged();
                }
            } else
            if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // One position value drives both the seek bar and the time label, so they stay
                    // in step; a missing extra resets both to 0.
                    int i = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i);
					activity.setCurrentTimeText(TimeFormatter.format(i));
                }
            } else
            if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no_track string; otherwise a stopped player
                // whose status text is not the no_track text blanks the title instead of showing
                // the new text.
                if (nowPlaying == null || nowPlaying.length() == 0)
                {
					nowPlaying = activity.getString(R.string.no_track);
                } else
                if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))))
                {
                    nowPlaying = "";
                }
				activity.setTrackTitle(nowPlaying);
            } else
            if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
            {
            } else
            if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
            {
                // Only a non-null message replaces the title; an error broadcast without one
                // leaves the display as it was.
                String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
					activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
