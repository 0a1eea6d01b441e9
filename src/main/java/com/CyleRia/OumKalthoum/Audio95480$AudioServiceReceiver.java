/*
 * Updates the playback screen of the Audio95480 activity from the audio service's broadcasts:
 * player state changes, seek position, now-playing text and errors. Any broadcast is ignored
 * unless the activity reports that it is playing its current playlist. A state change sets the
 * play/pause buttons, the blinking time display, the seek bar and the track title, then refreshes
 * the list adapter so the row that is playing is redrawn.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receiver for receiving broadcasts from the audio service to set the UI elements:
public class Audio95480$AudioServiceReceiver extends BroadcastReceiver
{
    public Audio95480$AudioServiceReceiver(Audio95480 activity) { this.activity = activity; }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();

        // This guard keeps broadcasts about another playlist from changing this screen.
        if (activity.isPlayingCurrentPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the name of a PlayerState constant.
                PlayerState playerState = PlayerState.valueOf(stateName);
                switch (playerState) {
                    // A new track is starting, so the seek bar and time display go back to zero
                    // and any blinking stops.
                    case Preparing:
                        // Set the title of the track that will be played:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        activity.refreshPlaybackControls();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    // The time display blinks only while paused; every other handled state calls
                    // stopTimeBlink().
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlink();
                        break;
                    // The progress is reset. The title is cleared unless the status text already
                    // shows the no-track string.
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    default:
                        break;
                }
                // Refresh the list view, as the state of the currently-playing item may have changed:
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The same value sets the seek bar's progress and, through TimeFormatter, the
                    // time text.
                    int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track string. Otherwise, if the service is
                // stopped and the status text is not already the no-track string, the title is
                // cleared.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(R.string.no_track);
                else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlayingText = "";	// don't show the text while stopped
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for a track change
            } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                // A service error message replaces the track title; a broadcast without a message
                // changes nothing.
                String message = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }

    final Audio95480 activity;
}
