/*
 * Keeps the player screen in step with broadcasts from the playback service, but only while the
 * player reports that it is playing a playlist. State changes set the play/pause buttons, the
 * blinking time, the seek bar and the title, then redraw the track list. Position changes move the
 * seek bar and the time text. Now-playing text sets the title, falling back to the no_track
 * string. Error messages replace the title, and track changes and any other actions are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95415$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; each broadcast reads its views and audioService afresh, so
     * those may be null at any call.
     */
    final Audio95415 player;

    public Audio95415$AudioServiceReceiver(
            Audio95415 player) {
        super();
        this.player = player;    		
     
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // Every action is dropped while no playlist is playing, so none of the views below change
        // then.
        if (player.isPlayingPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                final String playerStateKey = intent.getStringExtra(
                        "com.CyleRia.OumKalthoum.extra.STATE");
                final int playerTypeKey =
                    intent.getIntExtra(
                            "com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name it does not know and
                // NullPointerException if the STATE extra is missing, so the sender must always
                // supply a valid PlayerState name.
                final PlayerState playerState = PlayerState.valueOf(playerStateKey);
                switch(playerState) {
                // Preparing shows the buttons as playing and resets the seek bar and the time to
                // 0:00 before any position broadcast arrives.
                case Preparing:
                    // Update the time message to show zero
                    if (player.audioService != null) {
                        player.setTrackTitle(player.audioService.getNowPlayingText());
                    }
                    player.updatePlayPauseButtons(true);
                    player.stopTimeBlink();
                    if (player.seekBar != null) {
                        player.seekBar.setProgress(0);
                    }
                    player.setCurrentTime("0:00");
                    break;
                case Stopped:
                    player.resetSeekBar();
                    player.updatePlayPauseButtons(false);
                    player.stopTimeBlink();
                    // The title is cleared only when it is not already the no_track text, so a "no
                    // track" message stays on screen after a stop.
                    if (player.statusText != null
                            && !player.statusText.equals(player.getString(R.string.no_track))) {
                        player.setTrackTitle("");
                    }
                    break;
                case Playing:
                    player.updateSeekBar();
                    player.updatePlayPauseButtons(true);
                    player.stopTimeBlink();
                    break;
                // Paused is the only state that starts the time blinking; Preparing, Stopped and
                // Playing each stop it.
                case Paused:
                    player.updatePlayPauseButtons(false);
                    player.startTimeBlink();
                    break;
                default:
                    break;
                }
                // The adapter is redrawn after every state change, including the default case.
                BaseAdapter trackList = ((BaseAdapter) player.getListAdapter()); 
                if (trackList != null) {
                    trackList.notifyDataSetChanged();
                }
            
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar, both the progress and the time text are left unchanged.
                if (player.seekBar != null) {
                    final int seekPosition = intent.getIntExtra(
                            "com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    // The seek position is in milliseconds, shown as m:ss.
                    player.seekBar.setProgress(seekPosition);
                    player.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = 
                        intent.getStringExtra(
                                "com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes no_track; non-empty text is blanked when the
                // service is stopped and the title is not already no_track, matching the Stopped
                // case above.
                if (trackTitle != null && trackTitle.length() != 0) {
                    if (player.audioService != null
                            && player.audioService.getPlayerState() == PlayerState.Stopped
                            && player.statusText != null
                            && !player.statusText.equals(player.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                } else {
                    trackTitle = player.getString(R.string.no_track);
                }
                player.setTrackTitle(trackTitle);
            } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                final String errorDescription =
                        intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (errorDescription != null) {
                    player.setTrackTitle(errorDescription);
                }
            }
        }
    }
    	

}
