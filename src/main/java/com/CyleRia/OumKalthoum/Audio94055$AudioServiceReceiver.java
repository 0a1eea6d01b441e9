/*
 * Mirrors audio-service broadcasts into Audio94055: player state changes drive the play/pause
 * buttons, seek bar, progress ticker and track title, position changes move the seek bar and time
 * text, and now-playing text and error messages set the title. Every broadcast is ignored unless
 * the activity is playing its playlist. Actions are matched against literal strings, which must
 * equal those the sender uses.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94055$AudioServiceReceiver extends BroadcastReceiver {
    final Audio94055 activity;

    public Audio94055$AudioServiceReceiver(Audio94055 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        final String action = intent.getAction();
        BaseAdapter adapter;
        int progress;

        // Checked first, so no branch below runs while isPlayingPlaylist is false.
        if (!this.activity.isPlayingPlaylist()) {
            return;
        }

        if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
            // valueOf throws on a missing or unknown state name.
            PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE"));
            intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            switch (state) {
                case Playing:
                    this.activity.updateSeekBar();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopProgressTicker();
                    break;
                // The ticker starts only in the Paused case; Playing, Stopped and Preparing all
                // stop it.
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.startProgressTicker();
                    break;
                case Stopped:
                    this.activity.resetUI();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopProgressTicker();
                     // The title is cleared only when the status text is set and differs from the
                     // no-track string, which leaves that placeholder in place.
                     if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                         this.activity.setTrackTitle("");
                     }
                    break;
                // Shows the upcoming title and resets the seek bar and time to zero while the
                // buttons already show the playing state.
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopProgressTicker();
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTimeText("0:00");
                    break;
            }
            // The list is refreshed after any state change; getListAdapter must return a
            // BaseAdapter or the cast fails.
            adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
                // One value sets both the seek bar progress and the time text, so the seek bar's
                // range and formatTime must use the same unit.
                progress = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(progress);
                this.activity.setCurrentTimeText(Audio94055.formatTime(progress));
            }
        } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = null;

            nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
            // A null or empty text becomes the no-track string; a real text becomes empty while
            // the player is stopped, unless the status already shows no-track.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = this.activity.getString(R.string.no_track);
            }
            else if (this.activity.audioService != null &&
                    this.activity.audioService.getPlayerState() == PlayerState.Stopped &&
                    this.activity.statusText != null &&
                    !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                nowPlayingText = "";
            }
            this.activity.setTrackTitle(nowPlayingText);
        } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
            final String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");

            // A missing message leaves the title unchanged.
            if (errorMessage != null) {
                this.activity.setTrackTitle(errorMessage);
            }
        }
    }
}
