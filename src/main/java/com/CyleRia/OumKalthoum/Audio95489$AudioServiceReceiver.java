/*
 * Updates the owning screen's playback controls from the audio service's broadcasts. State changes
 * drive the play/pause buttons, seek bar and progress timer; position changes move the seek bar
 * and time label; text changes and errors set the track title. Every broadcast is ignored unless
 * owner.isPlayingOurPlaylist() is true.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95489$AudioServiceReceiver extends BroadcastReceiver {

    final Audio95489 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts are dropped while the owner is not playing its own playlist.
        if (owner.isPlayingOurPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String str = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The state extra goes through valueOf, so it has to be the exact name of a
                // PlayerState constant.
                PlayerState player_state = PlayerState.valueOf(str);
                switch (player_state) {
                    // Preparing takes the title from the service's now-playing text, passes true
                    // to updatePlayPauseButtons and rewinds the seek bar and time label to zero.
                    case Preparing:
                        if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }
                        owner.updatePlayPauseButtons(true);
                        owner.stopProgressTimer();
                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        owner.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        owner.resetSeekBar();
                        owner.updatePlayPauseButtons(false);
                        owner.stopProgressTimer();
                        // The title is cleared only when the status text is not already the
                        // no-track message, so that message stays visible.
                        if ((owner.statusText != null) && (!owner.statusText.equals(owner.getString(R.string.no_track)))) {
                            owner.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        owner.updateSeekBar();
                        owner.updatePlayPauseButtons(true);
                        owner.stopProgressTimer();
                        break;
                    // Paused is the only state here that starts the progress timer; Preparing,
                    // Stopped and Playing all stop it.
                    case Paused:
                        owner.updatePlayPauseButtons(false);
                        owner.startProgressTimer();
                        break;
                    default:
                        break;
                }
                // List rows are redrawn after every state change, whatever the state.
                BaseAdapter adapter = ((BaseAdapter) owner.getListAdapter());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (owner.seekBar != null) {
                    // The position defaults to 0 when the extra is missing; the same value sets
                    // the seek bar and, once formatted, the current time label.
                    int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(position);
                    owner.setTimeCurrent(TimeFormatter.format(position));
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String txt = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // An absent or empty text shows the no-track message.
                if ((txt == null) || (txt.length() == 0)) {
                    txt = owner.getString(R.string.no_track);
                } else {
                    // a stopped player keeps the current text cleared
                    if ((owner.audioService != null) && (owner.audioService.getPlayerState() == PlayerState.Stopped)
                            && (owner.statusText != null)
                            && (!owner.statusText.equals(owner.getString(R.string.no_track)))) {
                        txt = "";
                    }
                }
                owner.setTrackTitle(txt);
            } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
                // track changes need no handling here
            } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                String err_msg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (err_msg != null) {
                    owner.setTrackTitle(err_msg);
                }
            }
        }
    }

    public Audio95489$AudioServiceReceiver(Audio95489 owner) {
        super();
        this.owner = owner;
    }

}
