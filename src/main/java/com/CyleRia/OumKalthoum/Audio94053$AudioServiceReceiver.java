/*
 * Mirrors the audio service's playback broadcasts onto the owning Audio94053 screen. State changes
 * update the play buttons, the time blink, the seek bar and the title; position changes move the
 * seek bar and the elapsed-time text; now-playing text updates the title; error messages replace
 * it. Nothing happens unless owner.isPlaylistPlaying() is true. The receiver reads and writes the
 * owner's fields audioService, seekBar and statusText directly.
 */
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

    // The owner is fixed here and dereferenced on every broadcast, so it must not be null.
    public Audio94053$AudioServiceReceiver(Audio94053 audio94052) {
        this.owner = audio94052;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (owner.isPlaylistPlaying()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String state =
                    intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                switch (PlayerState.valueOf(state)) {
                    // A new track is starting, so the progress is reset to 0 and the time text to
                    // "0:00", and the title is taken from the service.
                    case Preparing:
                        if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }
                        owner.updatePlayButtons(true);
                        Audio94053.stopTimeBlink(owner);
                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        owner.setTimeCurrent("0:00");
                        break;
                    case Playing:
                        owner.refreshControls();
                        owner.updatePlayButtons(true);
                        Audio94053.stopTimeBlink(owner);
                        break;
                    case Paused:
                        owner.updatePlayButtons(false);
                        // Pausing starts the time blink; the other states stop it.
                        Audio94053.startTimeBlink(owner);
                        break;
                    // When stopped, the title is cleared unless it already shows the no_track
                    // text, which is left in place.
                    case Stopped:
                        Audio94053.resetProgress(owner);
                        owner.updatePlayButtons(false);
                        Audio94053.stopTimeBlink(owner);
                        if ((owner.statusText != null) &&
                            (!owner.statusText.equals(owner.getString(R.string.no_track)))) {
                            owner.setTrackTitle("");
                        }
                        break;
                }
                // The list is redrawn after every state change, whichever state arrived.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position is not applied directly; refreshControls redraws
                // the controls instead.
                if (owner.seekBar != null) {
                    int progress =
                        intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(progress);
                    owner.setTimeCurrent(Audio94053.formatTime(progress));
                } else {
                    owner.refreshControls();
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the no_track string.
                if ((text == null) || (text.length() == 0)) {
                    text = owner.getString(R.string.no_track);
                } else {
                    // While the player is stopped, a title other than no_track is blanked. For
                    // example, a stopped player showing "Song A" that receives "Song B" ends up
                    // showing an empty title.
                    if ((owner.audioService != null) &&
                        (owner.audioService.getPlayerState() == PlayerState.Stopped)) {
                        if ((owner.statusText != null) &&
                            (!owner.statusText.equals(owner.getString(R.string.no_track)))) {
                            text = "";
                        }
                    }
                }
                owner.setTrackTitle(text);
            } else if (!"com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action) &&
                       "com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (error != null) {
                    owner.setTrackTitle(error);
                }
            }
        }
    }

}
