/*
 * Turns playback broadcasts into updates of the owner screen: state changes drive the play/pause
 * buttons, blinking, seek bar and time label, position changes move the seek bar, and text and
 * error broadcasts set the track title. Every broadcast is ignored unless the owner reports that
 * it is playing its playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listens for service events to ensure that any results are updated
 * on the UI thread.
 */
public class Audio95478$AudioServiceReceiver extends BroadcastReceiver {

    final Audio95478 owner;

    public Audio95478$AudioServiceReceiver(Audio95478 owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (owner.isPlayingPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                final String stateString =
                    intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlayerState constant name; valueOf throws on any
                // other string.
                final PlayerState state =
                    PlayerState.valueOf(stateString);
                switch (state) {
                    // A track is being prepared: show its title, show the buttons as playing, and
                    // restart the seek bar and time label from 0:00.
                    case Preparing:
                        /* Set the currently loaded track. */
                        if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }
                        owner.updatePlayPauseButtons(true);
                        owner.stopBlinking();
                        /* Update the seek bar. */
                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        owner.setCurrentTime("0:00");
                        break;
                    // Clears progress and blanks the title unless the owner's statusText already
                    // equals the no_track string, so that message stays visible.
                    case Stopped:
                        owner.resetProgress();
                        owner.updatePlayPauseButtons(false);
                        owner.stopBlinking();
                        if ((owner.statusText != null) &&
                            !owner.statusText.equals(owner.getString(R.string.no_track))) {
                            owner.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        owner.updateSeekBar();
                        owner.updatePlayPauseButtons(true);
                        owner.stopBlinking();
                        break;
                    // Paused is the only state that starts blinking; each other handled state
                    // stops it.
                    case Paused:
                        owner.updatePlayPauseButtons(false);
                        owner.startBlinking();
                        break;
                    default:
                        break;
                }

                /* Tell the list view to refresh the list items highlights. */
                final BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
                // Runs after every state change so the list rows redraw their highlights;
                // getListAdapter must return a BaseAdapter or the cast throws ClassCastException.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (owner.seekBar != null) {
                    // Used both as seek bar progress and as the value TimeFormatter turns into the
                    // time label; a missing extra gives 0.
                    final int seekPosition =
                        intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION",
                            0);
                    owner.seekBar.setProgress(seekPosition);
                    owner.setCurrentTime(TimeFormatter.format(seekPosition));
                }

            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                /* Get the text sent with the broadcast. */
                String statusMessage =
                    intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                /* Set the status text to this text. */
                if ((statusMessage == null) || (statusMessage.length() == 0)) {
                    /* Default to showing the 'no track' message. */
                    statusMessage = owner.getString(R.string.no_track);
                } else {
                    // A non-empty text is still blanked while the player is stopped, unless the
                    // owner's statusText already equals the no_track string.
                    if (owner.audioService != null) {
                        if (owner.audioService.getPlayerState() == PlayerState.Stopped) {
                            /* Clear any old text while stopped. */
                            if ((owner.statusText != null) &&
                                !owner.statusText.equals(owner.getString(R.string.no_track))) {
                                statusMessage = "";
                            }
                        }
                    }
                }
                owner.setTrackTitle(statusMessage);

            } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                // Only a non-null error message replaces the title.
                final String error = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (error != null) {
                    owner.setTrackTitle(error);
                }
            }
        }
    }

}
