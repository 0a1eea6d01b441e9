/*
 * Copies player broadcasts onto the owner's screen: state changes drive the seek bar, the
 * play/pause buttons, the progress timer and the title, and the position, now-playing text and
 * error broadcasts each update their own part. Every broadcast is skipped unless
 * owner.isPlayingOurPlaylist() is true, so events from another playlist leave this screen alone.
 * TRACK_CHANGED is matched but does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95488$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once in the constructor; every handler reads and changes the owner's views through it.
     */
    final Audio95488 owner;

    public Audio95488$AudioServiceReceiver(Audio95488 thisOne)
    {
        this.owner = thisOne;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (owner.isPlayingOurPlaylist())
        {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the exact name of a PlayerState constant, because
                // valueOf throws for any name with no match.
                switch (PlayerState.valueOf(state))
                {
                    case Stopped:
                        owner.resetSeekBar();
                        owner.updatePlayPauseButtons(false);
                        owner.stopProgressTimer();
                        // The title is cleared only when it is not already the no-track text, so
                        // that placeholder survives a stop.
                        if (owner.statusText != null
                                && !owner.statusText.equals(owner.getString(R.string.no_track)))
                            owner.setTrackTitle("");
                        break;
                    case Playing:
                        owner.updateSeekBar();
                        owner.updatePlayPauseButtons(true);
                        owner.stopProgressTimer();
                        break;
                    case Preparing:
                        if (owner.audioService != null)
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        owner.updatePlayPauseButtons(true);
                        owner.stopProgressTimer();
                        if (owner.seekBar != null)
                            owner.seekBar.setProgress(0);
                        owner.setTimeCurrent("0:00");
                        break;
                    case Paused:
                        // Paused is the only state here that starts the progress timer; Stopped,
                        // Playing and Preparing all stop it.
                        owner.updatePlayPauseButtons(false);
                        owner.startProgressTimer();
                        break;
                }

                // The list is redrawn after every state change so that its rows can show the new
                // player state.
                BaseAdapter adapter = ((BaseAdapter) owner.getListAdapter());
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
            {
                if (owner.seekBar != null)
                {
                    // One value sets both the bar and, after formatting by TimeFormatter, the
                    // elapsed-time label; it is 0 when the extra is missing.
                    int pos = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(pos);
                    owner.setTimeCurrent(TimeFormatter.format(pos));
                }
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Example: an empty text shows the no-track string, while a real title arriving
                // when the player is stopped becomes blank unless the status text is already the
                // no-track string.
                if (text == null || text.length() == 0)
                    text = owner.getString(R.string.no_track);
                else if (owner.audioService != null
                        && owner.audioService.getPlayerState() == PlayerState.Stopped)
                {
                    if (owner.statusText != null
                            && !owner.statusText.equals(owner.getString(R.string.no_track)))
                        text = "";
                }

                owner.setTrackTitle(text);
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
            {
                String error = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                // A missing message leaves the title as it was.
                if (error != null)
                    owner.setTrackTitle(error);
            }
        }
    }

}
