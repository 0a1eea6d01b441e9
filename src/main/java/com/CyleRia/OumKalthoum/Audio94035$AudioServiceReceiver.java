/*
 * Broadcast receiver that mirrors the playback service's state into Audio94035's views. Each
 * broadcast is matched by its action string. A state change sets the play/pause buttons, the
 * blinking, the seek bar and the title, then redraws the list. A position change moves the seek
 * bar and the time, a text change sets the title, and an error shows its message as the title. It
 * reads and writes the activity's fields directly, on the main thread where receivers run.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates Audio94035's player views from the playback service's broadcasts. All broadcasts are
 * ignored unless the activity's playlist is the one the service plays.
 */
public class Audio94035$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views are updated; set once in the constructor.
     */
    final Audio94035 audio;

    public Audio94035$AudioServiceReceiver(Audio94035 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Checked before every action, so broadcasts about another playlist never touch these
        // views.
        if (audio.isPlayingThisPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names an unknown state.
                PlayerState playerState = PlayerState.valueOf(stateName);

                // updatePlayPauseButtons gets true for Preparing and Playing and false for Stopped
                // and Paused.
                switch (playerState) {
                    // A track is loading: the title comes from the service when it is bound, and
                    // the seek bar and time go back to zero.
                    case Preparing:
                        if (audio.audioService != null) {
                            audio.setTrackTitle(audio.audioService.getNowPlayingText());
                        }
                        audio.updatePlayPauseButtons(true);
                        audio.stopBlinking();
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTime("0:00");
                        break;

                    // The seek bar is reset and blinking stops, so the time doesn't flash while
                    // stopped.
                    case Stopped:
                        audio.resetSeekBar();
                        audio.updatePlayPauseButtons(false);
                        audio.stopBlinking();
                        // The title is cleared only when something other than the no-track
                        // placeholder is shown, so the placeholder stays visible.
                        if (audio.statusText != null
                                && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                            audio.setTrackTitle("");
                        }
                        break;

                    // The seek bar is refreshed and blinking stops, so the time stays visible
                    // while playing.
                    case Playing:
                        audio.refreshSeekBar();
                        audio.updatePlayPauseButtons(true);
                        audio.stopBlinking();
                        break;

                    // Paused is the only state here that starts blinking; the other three stop it.
                    case Paused:
                        audio.updatePlayPauseButtons(false);
                        audio.startBlinking();
                        break;

                    // Any other state leaves the views as they are, but the list is still redrawn
                    // below.
                    default:
                        break;
                }

                // Redraws the list so rows that depend on the player state pick up the change.
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                // The list may have no adapter yet, and then there is nothing to redraw.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                // Skipped entirely while the seek bar is null; a missing SEEK_POSITION extra moves
                // the bar to 0.
                if (audio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no_track placeholder, and this check
                // comes before the stopped-player rule below.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = audio.getString(R.string.no_track);
                } else if (audio.audioService != null
                        && audio.audioService.getPlayerState() == PlayerState.Stopped
                        && audio.statusText != null
                        && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                    // A stopped player no longer plays the track named in the text: show nothing.
                    nowPlayingText = "";
                }
                audio.setTrackTitle(nowPlayingText);
            } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do here.
            } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                // A broadcast without a message keeps the current title.
                if (errorMessage != null) {
                    audio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
