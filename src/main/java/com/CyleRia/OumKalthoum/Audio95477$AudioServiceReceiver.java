/*
 * Keeps the owning activity's player controls in step with player broadcasts, but only while the
 * owner reports it is playing a playlist. A state change updates the play/pause buttons, seek bar,
 * time label, track title and ticker, then refreshes the list adapter. Position, now-playing text
 * and error broadcasts each update a single control.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95477$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The owner is fixed at construction and every handler calls back into it, so it must not be
     * null.
     */
    public Audio95477$AudioServiceReceiver(Audio95477 audio)
    {
        super();
        this.owner = audio;
    }


    final Audio95477 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts that arrive while the owner is not playing a playlist are dropped entirely,
        // errors included.
        if (this.owner.isPlayingPlaylist())
        {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
            {
                String stateValue = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold a PlayerState constant name; valueOf throws on null or
                // on an unknown name.
                switch (PlayerState.valueOf(stateValue)) {
                    // Preparing a new track resets progress to 0 and shows 0:00 while the title is
                    // refreshed from the service.
                    case Preparing:
                        if (null != this.owner.audioService)
                        {
                            this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());
                        }

                        this.owner.updatePlayPauseButtons(true);

                        this.owner.stopProgressTicker();

                        if (null != this.owner.seekBar)
                        {
                            this.owner.seekBar.setProgress(0);
                        }

                        this.owner.setCurrentTime("0:00");
                        break;
                    case Playing:
                        this.owner.updateSeekBar();
                        this.owner.updatePlayPauseButtons(true);
                        this.owner.stopProgressTicker();
                        break;
                    // This receiver starts the ticker only on Paused and stops it on the other
                    // three states.
                    case Paused:
                        this.owner.updatePlayPauseButtons(false);
                        this.owner.startProgressTicker();
                        break;
                    case Stopped:
                        this.owner.resetSeekBar();
                        this.owner.updatePlayPauseButtons(false);
                        this.owner.stopProgressTicker();

                        // On Stopped the title is blanked unless there is no status text or the
                        // status text already reads the no-track string.
                        if (null == this.owner.statusText || this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
                            break;
                        }
                        this.owner.setTrackTitle("");
                }

                // The adapter is refreshed after every state change, including states with no case
                // above, so the list rows can redraw.
                BaseAdapter adapter = ((BaseAdapter) this.owner.getListAdapter());

                if (null != adapter)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
            {
                if (null != this.owner.seekBar)
                {
                    // The same position value drives both the seek bar and the formatted time
                    // label.
                    int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);

                    this.owner.seekBar.setProgress(seekPosition);
                    this.owner.setCurrentTime(Audio95477.formatTime(seekPosition));
                }
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                String trackTitle = null;

                // Example: the text "Track 3" arriving while the service is Stopped and the status
                // text is not the no-track string gives an empty title; a missing or empty text
                // shows the no-track string instead.
                if (null != nowPlayingText && nowPlayingText.length() != 0) {
                    trackTitle = nowPlayingText;

                    if (null != this.owner.audioService && this.owner.audioService.getPlayerState() == PlayerState.Stopped && null != this.owner.statusText && !this.owner.statusText.equals(
                            this.owner.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                } else {
                    trackTitle = this.owner.getString(R.string.no_track);
                }

                this.owner.setTrackTitle(trackTitle);
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
            {
                // Track changes need no handling here.
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");

                if (null != errorMessage)
                {
                    this.owner.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
