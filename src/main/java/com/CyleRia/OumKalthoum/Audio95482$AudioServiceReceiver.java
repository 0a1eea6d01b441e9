/*
 * Keeps the playback screen in step with the player service by turning state, position,
 * now-playing text and error broadcasts into calls on the activity's seek bar, play/pause buttons,
 * blinking and title. Every broadcast is ignored while the activity is not playing its playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95482$AudioServiceReceiver extends BroadcastReceiver {
    final Audio95482 activity;

    public Audio95482$AudioServiceReceiver(Audio95482 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                // Has the state of the player service changed?
                final String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                final int playerId = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the name of a PlayerState constant; Enum.valueOf throws
                // for any other text and for null.
                final PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // Preparing starts a new track: the title comes from the service when it is
                    // bound, and the seek bar and time text go back to zero.
                    case Preparing:
                        if (this.activity.audioService != null)
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopBlinking();
                        if (this.activity.seekBar != null)
                            this.activity.seekBar.setProgress(0);
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        this.activity.updatePlayerControls();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopBlinking();
                        break;
                    // Paused is the only state that starts blinking; each other handled state
                    // stops it.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startBlinking();
                        break;
                    case Stopped:
                        this.activity.resetProgress();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopBlinking();
                        // The title is cleared only while the status text differs from the
                        // no-track text.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                            this.activity.setTrackTitle("");
                        break;
                    default:
                        break;
                }
                // Every state change redraws the playlist rows, including states the switch does
                // not handle.
                final BaseAdapter playlistAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.notifyDataSetChanged();
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                // Has the position of the playlist (somewhere within the current track) changed?
                if (this.activity.seekBar != null) {
                    // The same value sets the seek bar and is formatted by TimeFormatter for the
                    // elapsed-time text.
                    final int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Has the "now playing" text changed?
                String trackTitle = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string; a real title is blanked
                // instead while the service reports Stopped and a title other than no-track is
                // showing.
                if (trackTitle == null || trackTitle.length() == 0)
                    trackTitle = this.activity.getString(R.string.no_track);
                else {
                    // Clear the text while the player is stopped and a track title is still shown.
                    if (this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        trackTitle = "";
                }
                this.activity.setTrackTitle(trackTitle);
            } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
                // A track change needs no handling here.
            } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title in place.
                final String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    this.activity.setTrackTitle(errorMessage);
            }
        }
    }
}
