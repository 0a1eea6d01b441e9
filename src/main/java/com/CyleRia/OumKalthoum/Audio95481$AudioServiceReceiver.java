/*
 * Turns AudioService broadcasts into updates of the owning Audio95481 screen. Player state changes
 * drive the play/pause buttons, time blinking, seek bar and track title; position updates move the
 * seek bar and elapsed time; now-playing text and error messages replace the title. Every
 * broadcast is ignored unless the activity is showing the playlist the service is playing.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receives notifications from AudioService; updates activity state.
public class Audio95481$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Every handler below reads and changes this activity's fields directly, so the receiver must
     * be constructed with the screen it updates.
     */
    final Audio95481 activity;

    public Audio95481$AudioServiceReceiver(Audio95481 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts about another playlist than the shown one are dropped, not queued.
        if (activity.isPlayingCurrentPlaylist()) {

            // Sent whenever the state of one of the players changes--eg, from Playing to Paused.
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                switch(PlayerState.valueOf(state)) {
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        // On stop the title is cleared, unless it already shows the no-track
                        // message, which then stays visible.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    case Preparing:
                        // Preparing shows the new track's text and resets the seek bar and time to
                        // zero before any POSITION_CHANGED arrives.
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        activity.refreshPlaybackControls();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Only Paused starts the time blinking; every other state stops it.
                        activity.startTimeBlink();
                        break;
                }

                // The list is redrawn after every state change, so rows that depend on the
                // player's state refresh.
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            // Sent by the AudioService during playback, in step with the current position displayed on the progress bar; contains the position in milliseconds.
            else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The extra and the seek bar progress are both in milliseconds, so the value
                    // is applied directly and also formatted for the time label.
                    final int millisecs = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(millisecs);
                    activity.setCurrentTime(TimeFormatter.format(millisecs));
                }
            }

            // Sent by the AudioService when the text describing the current track changes.
            else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track message; when the player is stopped,
                // other text is blanked unless the title already shows the no-track message.
                if (text == null || text.length() == 0)
                    text = activity.getString(R.string.no_track);
                else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        text = "";
                }
                activity.setTrackTitle(text);
            }

            else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
            }

            else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                // Without a message extra the title is left unchanged.
                String message = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}
