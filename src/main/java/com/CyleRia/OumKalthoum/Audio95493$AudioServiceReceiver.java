/*
 * Keeps the activity's player controls in step with broadcasts from the audio service: state
 * changes switch the play/pause buttons, blinking, seek bar and title; position changes move the
 * seek bar and time text; text changes and errors set the title. Nothing is updated unless the
 * activity reports isPlayingPlaylist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95493$AudioServiceReceiver extends BroadcastReceiver {
    final Audio95493 activity;
    public Audio95493$AudioServiceReceiver(Audio95493 activity)
    {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Ignore broadcasts from the audio service if the activity is not resumed.
        if (!this.activity.isPlayingPlaylist())
            return;
        if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
        {
            String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
            intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            // The STATE extra must hold a PlayerState constant name; valueOf throws on any other
            // string, including null.
            switch (PlayerState.valueOf(state))
            {
                case Preparing:
                    // Preparing shows the service's now-playing text and zeroes the seek bar and
                    // time text for the new track.
                    if (this.activity.audioService != null)
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopBlinking();
                    if (this.activity.seekBar!=null)
                        this.activity.seekBar.setProgress(0);
                    this.activity.setCurrentTimeText("0:00");
                    break;
                case Stopped:
                    this.activity.resetSeekBar();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopBlinking();
                    // On Stopped the title is cleared unless it already shows the no_track
                    // message, so that message stays visible.
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        this.activity.setTrackTitle("");
                    break;
                case Playing:
                    this.activity.updateSeekBar();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopBlinking();
                    break;
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    // Only Paused starts blinking; every other handled state stops it.
                    this.activity.startBlinking();
                    break;
            }
            // Each state change redraws the list through notifyDataSetChanged.
            BaseAdapter ad = (BaseAdapter) this.activity.getListAdapter();
            if (ad!=null)
                ad.notifyDataSetChanged();
        }
        else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
        {
            if (this.activity.seekBar!=null) {
                // A missing SEEK_POSITION extra moves the seek bar to 0; the same value is
                // formatted for the time text.
                int seekPos = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(seekPos);
                this.activity.setCurrentTimeText(TimeFormatter.format(seekPos));
            }
        }
        else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            String newText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
            // Empty or missing text becomes the no_track message. Non-empty text is blanked while
            // the player is stopped and the title is not no_track, matching the Stopped case
            // above.
            if (newText!=null && newText.length()!=0)
            {
                if (this.activity.audioService!=null && this.activity.audioService.getPlayerState()==PlayerState.Stopped &&
                    this.activity.statusText!=null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                    newText="";
            }
            else
                newText = this.activity.getString(R.string.no_track);
            this.activity.setTrackTitle(newText);
        }
        else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
        {
            // Nothing to do for track changes.
        }
        else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
        {
            String msg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
            // Without an ERROR_MESSAGE extra the title is left unchanged.
            if (msg!=null)
                this.activity.setTrackTitle(msg);
        }
    }
}
