/*
 * Keeps the Audio94036 screen in step with playback broadcasts, and ignores all of them unless
 * audio.isPlayingPlaylist() is true. A state change updates the play buttons, the position timer,
 * the seek bar and the title, and then redraws the list. Position broadcasts move the seek bar,
 * and text broadcasts set the title, with rules for the empty and stopped cases.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94036$AudioServiceReceiver extends BroadcastReceiver {
    final Audio94036 audio;

    public Audio94036$AudioServiceReceiver(Audio94036 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (audio.isPlayingPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                // The player type is read but its value is not used.
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or is not a PlayerState name.
                PlayerState playerState = PlayerState.valueOf(stateName);

                switch (playerState) {
                    // A new track is starting, so the seek bar and the time text go back to zero.
                    case Preparing:
                        if (audio.audioService != null)
                            audio.setTrackTitle(audio.audioService.getNowPlayingText());
                        
                        audio.updatePlayButtons(true);
                        audio.stopPositionTimer();
                        if (audio.seekBar != null) audio.seekBar.setProgress(0);
                        audio.setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        audio.resetProgress();
                        audio.updatePlayButtons(false);
                        audio.stopPositionTimer();
                        // The title is cleared only when it is not already the no_track
                        // placeholder, so the placeholder stays visible.
                        if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
                            audio.setTrackTitle("");
                        break;

                    case Playing:
                        audio.updatePlaybackProgress();
                        audio.updatePlayButtons(true);
                        audio.stopPositionTimer();
                        break;

                    case Paused:
                        audio.updatePlayButtons(false);
                        audio.startPositionTimer();
                        break;
                }

                // Runs after every state change, whichever case matched, so the list redraws with
                // the new player state.
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position is dropped.
                if (audio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTimeText(Audio94036.formatTime(seekPosition));
                }
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");

                // For example, an empty text shows the no_track placeholder. A track name that
                // arrives while the service reports Stopped becomes "" unless the placeholder is
                // already showing.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = audio.getString(R.string.no_track);
                else if (audio.audioService != null && audio.audioService.getPlayerState() == PlayerState.Stopped &&
                         audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
                                                    // If the player has been stopped, it is no longer playing and nowPlayingText contains the name of
                                                    // the last track played. In this case, it should not be displayed. Instead an empty string is
                                                    // displayed unless the text is already empty in which case the "No track selected" placeholder text
                                                    // is displayed (see above).
                    nowPlayingText = "";

                audio.setTrackTitle(nowPlayingText);
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do here at the moment.
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");

                if (errorMessage != null)
                    audio.setTrackTitle(errorMessage);
            }
        }
    }
}
