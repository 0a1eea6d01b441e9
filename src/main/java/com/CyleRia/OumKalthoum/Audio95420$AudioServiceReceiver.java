/*
 * Updates the player screen of the activity it is given from audio service broadcasts. State
 * changes drive the play/pause buttons, seek bar, elapsed-time text and ticker, and position
 * changes move the seek bar and time text. Text and error broadcasts set the track title. Every
 * broadcast is ignored unless the activity reports that it is playing its own playlist. After each
 * state change the list adapter is notified, so the track rows redraw.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95420$AudioServiceReceiver extends BroadcastReceiver {
    final Audio95420 activity;

    public Audio95420$AudioServiceReceiver(Audio95420 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only react while this activity's playlist is the one being played.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The state extra must hold a PlayerState constant name. The ticker runs only
                // while Paused, and Preparing, Stopped and Playing each stop it.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            // When the service reference is set, preparing a new track shows the
                            // service's now-playing text before the bar and time are rewound.
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTicker();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        // Resets the elapsed time to match the seek bar being set to zero for
                        // a new track.
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopTicker();
                        // The title is cleared unless statusText equals the no-track string.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTicker();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startTicker();
                        break;
                    default:
                        break;
                }
                BaseAdapter trackAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position extra defaults to 0, so a broadcast without it rewinds the bar
                    // and the time text to the start.
                    int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    // The same seek position drives both the seek bar and the formatted
                    // elapsed text.
                    this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A non-empty text becomes an
                // empty title when the service is Stopped and statusText is not the no-track
                // string.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getPlayerState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlayingText);
            } else if (!"com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                // Only the ERROR action gets here, and TRACK_CHANGED does nothing. A null message
                // leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
