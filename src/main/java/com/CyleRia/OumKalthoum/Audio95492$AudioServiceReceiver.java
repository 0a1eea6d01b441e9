/*
 * Updates the host screen's playback controls from player broadcasts, but only while the host
 * reports that it is playing its playlist. State-change broadcasts drive the play/pause buttons,
 * seek bar, refresh timer and track title, then refresh the list adapter. Position, now-playing
 * text and error broadcasts update the seek bar, elapsed time or title. The refresh timer is
 * started only on Paused and is stopped on the other handled states.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

    public class Audio95492$AudioServiceReceiver extends BroadcastReceiver {

        /**
         * This is the screen whose fields and static helpers every branch updates. It is fixed at
         * construction.
         */
        final Audio95492 host;

        public Audio95492$AudioServiceReceiver(Audio95492 host) {
            this.host = host;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored while the host is not playing its playlist.
            if (host.isPlayingPlaylist()) {
                if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                    String stateExtraStr = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                    intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    // valueOf needs the STATE extra to be present and to be an exact PlayerState
                    // constant name.
                    PlayerState stateExtra = PlayerState.valueOf(stateExtraStr);
                    switch (stateExtra) {
                        case Playing:
                            host.updateSeekBar();
                            host.updatePlayPauseButtons(true);
                            // Playing stops the refresh timer. Only Paused starts it.
                            Audio95492.stopRefreshTimer(host);
                            break;
                        case Paused:
                            host.updatePlayPauseButtons(false);
                            Audio95492.startRefreshTimer(host);
                            break;
                        case Stopped:
                            Audio95492.resetProgress(host);
                            host.updatePlayPauseButtons(false);
                            Audio95492.stopRefreshTimer(host);
                            // On Stopped the title is cleared, unless the status text already
                            // shows the no_track string.
                            if (host.statusText != null &&
                                    !host.statusText.equals(host.getString(R.string.no_track))) {
                                host.setTrackTitle("");
                            }
                            break;
                        case Preparing:
                            // The title comes straight from the service, if one is bound, and the
                            // seek bar and time restart at zero.
                            if (host.audioService != null) {
                                host.setTrackTitle(host.audioService.getNowPlayingText());
                            }
                            host.updatePlayPauseButtons(true);
                            Audio95492.stopRefreshTimer(host);
                            if (host.seekBar != null) {
                                host.seekBar.setProgress(0);
                            }
                            host.setCurrentTime("0:00");
                            break;
                        default:
                            break;
                    }
                    // After any state change the list is redrawn, so its rows reflect the new
                    // player state.
                    BaseAdapter adapter = (BaseAdapter) host.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                    if (host.seekBar != null) {
                        // The same value feeds both the seek bar and formatTime, so both show one
                        // position.
                        int playTime = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                        host.seekBar.setProgress(playTime);
                        host.setCurrentTime(Audio95492.formatTime(playTime));
                    }
                } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingTextStr = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                    // Example: for the text "Track 1", with the player Stopped and a status other
                    // than no_track, the title becomes "". For null or empty text, the title
                    // becomes the no_track string.
                    if (nowPlayingTextStr != null && nowPlayingTextStr.length() != 0) {
                        if (host.audioService != null &&
                                (host.audioService.getPlayerState() == PlayerState.Stopped) &&
                                host.statusText != null &&
                                !host.statusText.equals(host.getString(R.string.
                                        no_track))) {
                            nowPlayingTextStr = "";
                        }
                    } else {
                        nowPlayingTextStr = host.getString(R.string.no_track);
                    }
                    host.setTrackTitle(nowPlayingTextStr);
                } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do for a track change.
                } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                    // A missing error message leaves the current title unchanged.
                    String errorMsg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                    if (errorMsg != null) {
                        host.setTrackTitle(errorMsg);
                    }
                }
            }
        }
    }
