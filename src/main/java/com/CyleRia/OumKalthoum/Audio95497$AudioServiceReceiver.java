/*
 * Reacts to player broadcasts by updating the parent activity's controls. State changes drive the
 * play/pause buttons, blinking and seek bar, position changes move the seek bar and time text, and
 * now-playing and error broadcasts set the track title. Every broadcast is ignored while the
 * activity reports that it is not playing its playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95497$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Supplied through the constructor; every handler reads and updates this activity's views and
     * its audio service reference.
     */
    final Audio95497 activity;

    /**
     * Constructor that prevents a default constructor from being created
     *
     * @param parent the activity that created the receiver
     */
    public Audio95497$AudioServiceReceiver(Audio95497 parent) {
        super();
        activity = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Nothing is updated at all unless the activity is playing its playlist.
        if (!activity.isPlayingPlaylist()) {

        } else if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
            String extra = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
            intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            // The STATE extra must hold a PlayerState name: valueOf throws NullPointerException
            // for a missing extra and IllegalArgumentException for an unknown one.
            switch (PlayerState.valueOf(extra)) {
                case Playing:
                    // Update SeekBar
                    activity.updateSeekBar();

                    activity.updatePlayPauseButtons(true);
                    // Blinking is started only for Paused; each of the other named states stops
                    // it.
                    activity.stopBlinking();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startBlinking();
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlinking();

                    // Clear the title unless it already shows the no-track text
                    if (activity.statusText != null) {
                        // The no-track text is left in place so the title still shows it; any
                        // other title is cleared when the player stops.
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }
                    break;
                case Preparing:
                    if (activity.audioService != null) {
                        // The title is refreshed from the service, and the seek bar and time text
                        // are reset to zero for the track being prepared.
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    // Update SeekBar
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;
                default:
                    break;
            }

            // Placed after the switch, so the list is redrawn after every state broadcast,
            // whichever state it names.
            BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
            // Update the seek slider if necessary
            if (activity.seekBar != null) {
                // The same position value sets the seek bar progress and is formatted as the time
                // text, so both share one unit; it defaults to 0 when absent.
                int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
            }
        } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Update the status text view if necessary
            String nowPlaying = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
            // A null or empty text shows the no-track string instead of a blank title.
            if (nowPlaying == null || nowPlaying.length() == 0) {
                nowPlaying = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
                if (activity.statusText != null) {
                    if (!activity.statusText.equals(activity.getString(R.string.no_track)))
                        nowPlaying = "";
                }
            }
            activity.setTrackTitle(nowPlaying);
        } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
            // Show the error message in the track title
            String extra = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
            // An error without a message leaves the title unchanged.
            if (extra != null) {
                activity.setTrackTitle(extra);
            }
        }
    }
}
