/*
 * Updates an Audio95412 screen from player broadcasts: state changes drive the play/pause buttons,
 * blinking, seek bar and track title, position updates move the seek bar and the elapsed-time
 * text, and text or error broadcasts replace the title. Everything is skipped while
 * host.serviceBound is false, so broadcasts that arrive before binding or after unbinding change
 * nothing. The list adapter is told its data changed after each state change, so its rows are
 * redrawn.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95412$AudioServiceReceiver extends BroadcastReceiver {
    final Audio95412 host;

    public Audio95412$AudioServiceReceiver(Audio95412 host) {
        this.host = host;
    }

    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();

        if (host.serviceBound) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(intentAction)) {

                String playerState =
                        intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");

                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

                // STATE must hold the exact name of a PlayerState constant.
                switch (PlayerState.valueOf(playerState)) {
                    // A track being prepared takes its title from the service, and progress is
                    // reset to zero and "0:00".
                    case Preparing :
                        if (host.audioService != null) {
                            host.setTrackTitle(host.audioService.getNowPlayingText());
                        }
                        host.updatePlayPauseButtons(true);
                        host.stopBlinking();
                        if (host.seekBar != null) {
                            host.seekBar.setProgress(0);
                        }
                        host.setCurrentTimeText("0:00");
                        break;
                    case Playing :
                        host.updateSeekBar();
                        host.updatePlayPauseButtons(true);
                        host.stopBlinking();
                        break;
                    // Paused is the only state that starts blinking; every other state stops it.
                    case Paused :
                        host.updatePlayPauseButtons(false);
                        host.startBlinking();
                        break;
                    case Stopped :
                        host.resetProgress();
                        host.updatePlayPauseButtons(false);
                        host.stopBlinking();
                        // The title is blanked only if the status text is not already the no_track
                        // string, so that text stays on screen.
                        if (host.statusText != null &&
                            !host.statusText.equals(host.getString(R.string.no_track))) {
                            host.setTrackTitle("");
                        }
                        break;
                }

                BaseAdapter adapter = (BaseAdapter) host.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (host.seekBar != null) {
                    // The same value feeds both the seek bar and TimeFormatter; a missing extra
                    // moves both to 0.
                    int position =
                            intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    host.seekBar.setProgress(position);
                    host.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                String message =
                        intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Empty or absent text shows the no_track string; when the player is stopped and
                // the title is not that string, the title is blanked instead, matching the Stopped
                // case.
                if (message == null || message.length() == 0) {
                    message = host.getString(R.string.no_track);
                } else if (host.audioService != null &&
                        host.audioService.getPlayerState() == PlayerState.Stopped &&
                        host.statusText != null &&
                        !host.statusText.equals(host.getString(R.string.no_track))) {
                    message = "";
                }
                host.setTrackTitle(message);
            } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(intentAction)) {
            } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(intentAction)) {
                String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title as it is.
                if (errorMessage != null) {
                    host.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
