/*
 * Mirrors the audio service's playback broadcasts onto the Audio95496 screen. Play state drives
 * the play/pause buttons, the time blink and the seek bar, and position updates move the seek bar
 * and time text. Now-playing text and error messages go to the track title. Every broadcast is
 * ignored unless activity.isPlayingPlaylist() is true.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Activity notifications are broadcast by the AudioService.
 */
public class Audio95496$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Every handler reads and updates this activity's views and its audioService reference, which
     * is checked for null before use.
     */
    final Audio95496 activity;
    
    public Audio95496$AudioServiceReceiver(final Audio95496 activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();

        if (activity.isPlayingPlaylist())
        {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                
                // The state extra must be the name of a PlayerState constant for valueOf to map
                // it.
                switch (PlayerState.valueOf(state))
                {
                    // A track being prepared counts as playing for the buttons, and the seek bar
                    // and time restart at zero.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // Stopping clears the title unless statusText already equals the no-track
                        // string, so that placeholder stays visible.
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        if (activity.statusText != null)
                        {
                            String noTrackName = activity.getString(R.string.no_track);
                            if (!activity.statusText.equals(noTrackName))
                            {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Pausing starts the time blink, which the other handled states stop.
                        activity.startTimeBlink();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so its rows reflect the new player
                // state.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null)
                {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // The same position value sets the seek bar and, through formatTime, the time
                    // text, so the two stay in step.
                    int playerPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(playerPosition);
                    activity.setCurrentTime(Audio95496.formatTime(playerPosition));
                }
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String msg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track string. Otherwise, if the player is
                // stopped and the title is not already that string, the text is blanked; for
                // example, a stopped player receiving a track name shows an empty title.
                if (msg == null || msg.length() == 0)
                {
                    msg = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null)
                {
                    if (activity.audioService.getPlayerState() == PlayerState.Stopped)
                    {
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            msg = "";
                        }
                    }
                }
                activity.setTrackTitle(msg);
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
            {
                // Recognised but ignored; title and state updates arrive through the other
                // actions.
                ;
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                // Without a message the current title is kept.
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
