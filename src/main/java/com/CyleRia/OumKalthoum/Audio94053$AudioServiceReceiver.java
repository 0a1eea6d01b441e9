package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Inner class used to receive broadcast intents from the AudioService component.
 *
 */
@SuppressWarnings({ "unused", "ResultOfMethodCallIgnored" })

public class Audio94053$AudioServiceReceiver extends BroadcastReceiver {

    /* package */ final Audio94053 owner;

    public Audio94053$AudioServiceReceiver(Audio94053 audio94052) {
        this.owner = audio94052;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Player broadcasts are ignored unless the owner's playlist is the one playing.
        if (owner.isPlaylistPlaying()) {
            if ("com.ExampleStudio.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String state =
                    intent.getStringExtra("com.ExampleStudio.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.ExampleStudio.OumKalthoum.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or is not a PlayerState name.
                switch (PlayerState.valueOf(state)) {
                    case Preparing:
                        if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getTrackTitle());
                        }
                        owner.refreshPlayPauseButton(true);
                        owner.refreshNextPreviousButtons();
                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        // The position display is reset to zero while a new track prepares.
                        owner.setTimeCurrent("0:00");
                        break;
                    case Playing:
                        owner.refreshControls();
                        owner.updatePlayerViews();
                        owner.refreshPlayPauseButton(true);
                        owner.refreshNextPreviousButtons();
                        break;
                    case Paused:
                        owner.refreshPlayPauseButton(false);
                        // Pausing starts the active timer task, and Stopped stops it.
                        owner.startActiveTimerTask();
                        break;
                    case Stopped:
                        owner.stopActiveTimerTask();
                        owner.refreshPlayPauseButton(false);
                        owner.refreshNextPreviousButtons();
                        // The title is cleared on stop only when the status text does not already
                        // show the no-track text.
                        if ((owner.statusText != null) &&
                            (!owner.statusText.equals(owner.getString(R.string.no_track)))) {
                            owner.setTrackTitle("");
                        }
                        break;
                }
                // The list is redrawn after every state change, so item indicators follow the
                // player.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ExampleStudio.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (owner.seekBar != null) {
                    int progress =
                        intent.getIntExtra("com.ExampleStudio.OumKalthoum.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(progress);
                    owner.setTimeCurrent(Audio94053.formatElapsedTime(progress));
                } else {
                    owner.refreshProgress();
                }
            } else if ("com.ExampleStudio.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                owner.refreshNowPlaying();
                String text = intent.getStringExtra("com.ExampleStudio.OumKalthoum.extra.NOW_PLAYING_TEXT");
                if ((text == null) || (text.length() == 0)) {
                    text = owner.getString(R.string.no_track);
                } else {
                    if ((owner.audioService != null) &&
                        (owner.audioService.getState() == PlayerState.Stopped)) {
                        if ((owner.statusText != null) &&
                            (!owner.statusText.equals(owner.getString(R.string.no_track)))) {
                            // While the player is stopped, new text is blanked unless the status
                            // already shows the no-track text.
                            text = "";
                        }
                    }
                }
                owner.setTrackTitle(text);
            } else if (!"com.ExampleStudio.OumKalthoum.broadcast.TRACK_CHANGED".equals(action) &&
                       "com.ExampleStudio.OumKalthoum.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.ExampleStudio.OumKalthoum.extra.ERROR_MESSAGE");
                if (error != null) {
                    owner.setTrackTitle(error);
                }
            }
        }
    }

}
