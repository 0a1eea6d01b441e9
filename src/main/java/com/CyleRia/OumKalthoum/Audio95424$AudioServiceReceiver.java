package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95424$AudioServiceReceiver extends BroadcastReceiver {
  final Audio95424 activity;

  public Audio95424$AudioServiceReceiver(Audio95424 audio) {
    activity = audio;
  }
  
  /**
   * Broadcasts are ignored while the activity is not bound to the service.
   */
  @Override 
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (activity.isServiceBound()) {
      if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
        intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
        // valueOf throws if the STATE extra is missing or is not a PlayerState name.
        switch (PlayerState.valueOf(state)) {
          case Preparing:
            if (activity.audioService != null) {
              activity.setNowPlayingText(activity.audioService.getNowPlayingText());
            }
            activity.setPlayingState(true);
            activity.updateButtons();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setPositionText("0:00");
            break;
          case Stopped:
            activity.stopPositionUpdates();
            activity.setPlayingState(false);
            activity.updateButtons();
            // The text is cleared only when it is not already the no-track message, so that
            // message stays visible after a stop.
            if (activity.nowPlayingText != null && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
              activity.setNowPlayingText("");
            }
            break;
          case Playing:
            Audio95424.updateNotification();
            activity.updateSelection();
            activity.setPlayingState(true);
            activity.updateButtons();
            break;
          case Paused:
            activity.setPlayingState(false);
            activity.showPausedState();
            break;
          default:
            break;
        }
        BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(seekPosition);
          activity.setPositionText(Audio95424.formatTime(seekPosition));
        }
        else {
          Audio95424.updateSeekBar();
        }
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        Audio95424.refreshNowPlaying();
        String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
        if (nowPlayingText != null && nowPlayingText.length() != 0) {
          // A text that arrives after playback has stopped is replaced with an empty string,
          // unless the no-track message is shown.
          if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.nowPlayingText != null
              && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
            nowPlayingText = "";
          }
        }
        else {
          // An empty or missing text shows the no-track message.
          nowPlayingText = activity.getString(R.string.no_track);
        }
        activity.setNowPlayingText(nowPlayingText);
      }
      else if (!"com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
          && "com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          activity.setNowPlayingText(errorMessage);
        }
      }
    }
  }
}
