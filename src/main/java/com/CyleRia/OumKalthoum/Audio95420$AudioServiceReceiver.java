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
                // A missing STATE extra makes valueOf throw an exception.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setCurTrackTitle(this.activity.audioService.getCurrentTrackTitle());
                        }
                        Audio95420.access$3900(this.activity, true);
                        Audio95420.access$6100(this.activity);
                        if (this.activity.progressBar != null) {
                            this.activity.progressBar.setProgress(0);
                        }
                        // Resets the elapsed time to match the progress bar being set to zero for
                        // a new track.
                        this.activity.setElapsedTimeText("0:00");
                        break;
                    case Stopped:
                        Audio95420.access$6500(this.activity);
                        Audio95420.access$3900(this.activity, false);
                        Audio95420.access$6100(this.activity);
                        // The title is cleared only when it does not already show the no-track
                        // text, so that placeholder stays visible after a stop.
                        if (this.activity.nowPlaying != null
                                && !this.activity.nowPlaying.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setCurTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio95420.access$3300();
                        this.activity.updateSeekBar();
                        Audio95420.access$3900(this.activity, true);
                        Audio95420.access$6100(this.activity);
                        break;
                    case Paused:
                        Audio95420.access$3900(this.activity, false);
                        Audio95420.access$6800(this.activity);
                        break;
                    default:
                        break;
                }
                // Refreshed after every state change, so list rows can reflect the playing state.
                BaseAdapter trackAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.progressBar != null) {
                    int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    this.activity.progressBar.setProgress(seekPosition);
                    // The same seek position drives both the progress bar and the formatted
                    // elapsed text.
                    this.activity.setElapsedTimeText(Audio95420.access$3000(seekPosition));
                } else {
                    Audio95420.access$4000();
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio95420.access$4400();
                String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // A non-empty title is blanked while the player is stopped. An empty one falls
                // back to the no-track string.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getPlayerState() == PlayerState.Stopped
                            && this.activity.nowPlaying != null
                            && !this.activity.nowPlaying.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                this.activity.setCurTrackTitle(nowPlayingText);
            } else if (!"com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setCurTrackTitle(errorMessage);
                }
            }
        }
    }
}
