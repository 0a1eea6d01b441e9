package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio94060$AudioServiceReceiver extends BroadcastReceiver {
  final Audio94060 activity;

  public Audio94060$AudioServiceReceiver(Audio94060 audio) {
    activity = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
      
    // Broadcasts that arrive while the activity is not bound to the service are dropped.
    if (activity.isServiceBound()) {
      if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
        // A player changing state usually involves a change in the selected list item.
        String stateString = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
        intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
        // valueOf throws if the STATE extra is missing or does not name a PlayerState constant.
        PlayerState playerState = PlayerState.valueOf(stateString);
        switch (playerState) {
          case Stopped:
          {
            activity.onPlaybackStopped();
            activity.setPlaying(false);
            activity.stopUpdateSeekBarTimer();

            // An existing message, such as an error, is cleared on stop; the no-track placeholder
            // is left showing.
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setStatusText("");
            }
            break;
          }
          case Preparing:
          {
            if (activity.audioService != null) {
              activity.setStatusText(activity.audioService.getNowPlayingText());
            }
    
            activity.setPlaying(true);
            activity.stopUpdateSeekBarTimer();
              
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            // And it might make sense to reset the time readout.
            activity.setCurrentTime("0:00");
            break;
          }
          case Playing:
          {
            Audio94060.startUpdateUiTimer();
            activity.updateSeekBar();
            activity.setPlaying(true);
            activity.stopUpdateSeekBarTimer();

            break;
          }
          case Paused:
          {
            activity.setPlaying(false);
            activity.updateMediaButtons();
              
            break;
          }
          default:
            break;
        }

        // Refreshed for every state so the highlighted row follows the current track. This assumes
        // the adapter is a BaseAdapter.
        final ListAdapter listAdapter = activity.getListAdapter();
        if (listAdapter != null) {
          ((BaseAdapter) listAdapter).notifyDataSetChanged();
        }
      }
      // Update the UI with the new playback position.
      else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
              
          activity.seekBar.setProgress(seekPosition);
          activity.setCurrentTime(Audio94060.formatTimeMSS(seekPosition));
        }
        else {
          // If no seek bar exists yet, the timer is started instead so that it can pick up the
          // position later.
          Audio94060.startUpdateSeekBarTimer();
        }
      }
      // Receive service info broadcast
      else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        Audio94060.onNowPlayingTextChanged();

        String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
        // A null or empty text shows the no-track placeholder.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = activity.getString(R.string.no_track);
        }
        else {
          // Don't clobber non-empty status text while the player is stopped:
          if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              // The text is blanked here, which clears the status line below.
              nowPlayingText = "";
            }
          }
        }
        
        activity.setStatusText(nowPlayingText);
      }
      // Receive service info broadcast
      else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
        // Nothing to do.
      }
      // Receive service info broadcast
      else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          activity.setStatusText(errorMessage);
        }
      }
    }
  }
}
