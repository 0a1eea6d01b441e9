/*
 * Mirrors player-service broadcasts in the owning activity's controls, but only while the activity
 * reports that it is playing a playlist. A state change sets the play/pause buttons, progress
 * ticker, seek bar and title, then refreshes the list adapter. Position, now-playing text and
 * error broadcasts update the seek bar, elapsed time and title. Track changes and any other action
 * are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95503$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Held for the life of the receiver; every branch reaches the activity's views and player
     * service through it.
     */
    final Audio95503 activity;

    public Audio95503$AudioServiceReceiver(Audio95503 audio95503) {
        this.activity = audio95503;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to name a PlayerState constant. A missing extra
                // throws NullPointerException, and an unknown name throws
                // IllegalArgumentException.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        // The service may be unbound, so the title is taken from it only when
                        // present. The seek bar and elapsed time are reset to zero either way.
                        if (this.activity.playerService != null) {
                            this.activity.setTrackTitle(this.activity.playerService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressTicker();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        this.activity.resetProgress();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressTicker();
                        // Clears the title unless the status text already shows the no-track
                        // message, so that message stays visible after a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                            break;
                        }
                        break;
                    case Playing:
                        this.activity.refreshControls();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressTicker();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startProgressTicker();
                        break;
                }
                // Runs after every state change so the list can redraw rows that show the playing
                // state.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    // The same position drives both the seek bar and the formatted elapsed time,
                    // which keeps the two in step.
                    this.activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // An absent or empty text becomes the no-track message. Otherwise the text is
                // blanked when the bound service is stopped and the status text is non-null and
                // not the no-track message, which matches the Stopped branch above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                } else if (!(this.activity.playerService == null || this.activity.playerService.getPlayerState() != PlayerState.Stopped || this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                    nowPlayingText = "";
                }
                this.activity.setTrackTitle(nowPlayingText);
            } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
            } else if (!"com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
            } else {
                // An error without a message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
