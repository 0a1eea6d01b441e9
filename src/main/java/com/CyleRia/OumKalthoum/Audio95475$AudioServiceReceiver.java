/*
 * Keeps the owning activity's player controls in step with audio service broadcasts, but only
 * while the activity reports it is playing its playlist. State changes update the title,
 * play/pause buttons, time blinking and seek bar, then refresh the list. Position, now-playing
 * text and error broadcasts each update one part of the screen, and TRACK_CHANGED is accepted but
 * changes nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95475$AudioServiceReceiver extends BroadcastReceiver {
    final Audio95475 owner;

    public Audio95475$AudioServiceReceiver(Audio95475 audio95475) {
        this.owner = audio95475;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Every broadcast is dropped while the owner isn't playing its playlist, so the controls
        // are left as they are.
        if (this.owner.isPlayingPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(intentAction)) {
                String stateString = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the name of a PlayerState constant.
                switch (PlayerState.valueOf(stateString)) {
                    // Preparing a track resets the seek bar and the current time to zero and shows
                    // the service's now-playing text as the title.
                    case Preparing:
                        if (this.owner.audioService != null) {
                            this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());
                        }
                        this.owner.updatePlayPauseButtons(true);
                        this.owner.stopTimeBlinking();
                        if (this.owner.seekBar != null) {
                            this.owner.seekBar.setProgress(0);
                        }
                        this.owner.setTimeCurrent("0:00");
                        break;
                    case Playing:
                        this.owner.updateSeekBar();
                        this.owner.updatePlayPauseButtons(true);
                        this.owner.stopTimeBlinking();
                        break;
                    case Paused:
                        this.owner.updatePlayPauseButtons(false);
                        this.owner.startTimeBlinking();
                        break;
                    case Stopped:
                        this.owner.resetSeekBar();
                        this.owner.updatePlayPauseButtons(false);
                        this.owner.stopTimeBlinking();
                        // The title is cleared only when the status text shows something other
                        // than the no-track text. Otherwise the case falls through to the default
                        // and the title is left alone.
                        if (this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
                            this.owner.setTrackTitle("");
                            break;
                        }
                    default:
                        break;
                }
                // After any state change the adapter is notified, so the list rows are redrawn
                // against the new player state.
                BaseAdapter playlistAdapter = (BaseAdapter) this.owner.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (this.owner.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    this.owner.seekBar.setProgress(seekPosition);
                    this.owner.setTimeCurrent(Audio95475.formatTime(seekPosition));
                    return;
                }
                return;
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string. A non-empty text is
                // replaced with "" only when all of these hold: the service exists, it is Stopped,
                // and the status text is non-null and not the no-track text.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.owner.getString(R.string.no_track);
                } else if (!(this.owner.audioService == null || this.owner.audioService.getPlayerState() != PlayerState.Stopped || this.owner.statusText == null || this.owner.statusText.equals(this.owner.getString(R.string.no_track)))) {
                    nowPlayingText = "";
                }
                this.owner.setTrackTitle(nowPlayingText);
                return;
            } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(intentAction)) {
                return;
            } else {
                if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(intentAction)) {
                    // An error with no message text leaves the title unchanged.
                    String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.owner.setTrackTitle(errorMessage);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
