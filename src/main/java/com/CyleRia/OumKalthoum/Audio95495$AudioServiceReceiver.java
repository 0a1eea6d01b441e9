/*
 * Updates an Audio95495 activity's player screen from audio-service broadcasts: player state, seek
 * position, now-playing text and error messages. Every broadcast is ignored while the activity is
 * not playing its playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95495$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio95495 activity;
  
  public Audio95495$AudioServiceReceiver(Audio95495 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!this.activity.isPlayingPlaylist()) {
      return;
    }
    if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
    {
      String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
      
      intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
      // Preparing and Playing pass true to updatePlayPauseButtons, while Stopped and Paused pass
      // false; only Paused starts the time blink, and the other cases stop it.
      switch (PlayerState.valueOf(state))
      {
      case Preparing: 
        if (this.activity.audioService != null) {
          this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
        }
        this.activity.updatePlayPauseButtons(true);
        this.activity.stopTimeBlink();
        if (this.activity.seekBar != null) {
          this.activity.seekBar.setProgress(0);
        }
        // A preparing track starts from zero on both the seek bar and the time label.
        this.activity.setCurrentTime("0:00");
        break;
      case Stopped: 
        this.activity.resetProgress();
        this.activity.updatePlayPauseButtons(false);
        this.activity.stopTimeBlink();
        // The title is cleared unless the status text already shows the no-track message.
        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
          this.activity.setTrackTitle("");
        }
        break;
      case Playing: 
        this.activity.updateSeekBar();
        this.activity.updatePlayPauseButtons(true);
        this.activity.stopTimeBlink();
        break;
      case Paused: 
        this.activity.updatePlayPauseButtons(false);
        this.activity.startTimeBlink();
        break;
      default: 
        break;
      }
      // The list is redrawn after every state change.
      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
    {
      if (this.activity.seekBar != null)
      {
        // The same position drives both the seek bar and, through formatTime, the time label.
        int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
        this.activity.seekBar.setProgress(position);
        this.activity.setCurrentTime(Audio95495.formatTime(position));
      }
    }
    else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
      if ((text == null) || (text.length() == 0))
      {
        text = this.activity.getString(R.string.no_track);
      }
      else if ((this.activity.audioService != null) && (this.activity.audioService.getPlayerState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
      {
        text = "";
      }
      this.activity.setTrackTitle(text);
    }
    else if (!"com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action) && "com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
    {
      String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
      if (errorMessage != null) {
        this.activity.setTrackTitle(errorMessage);
      }
    }
  }
}
