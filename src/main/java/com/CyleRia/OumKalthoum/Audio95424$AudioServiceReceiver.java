/*
 * Reflects player broadcasts in the activity's playback controls. State changes update the
 * play/pause buttons, time blink, seek bar and title, then refresh the list. Position changes move
 * the seek bar and the time display, and now-playing text and error messages set the title. Every
 * broadcast is ignored unless the activity is playing its playlist.
 */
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
  
  @Override 
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (activity.isPlayingPlaylist()) {
      if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
        intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
        switch (PlayerState.valueOf(state)) {
          // Preparing shows the playing form of the buttons at once and resets the seek bar and
          // time to zero for the coming track.
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            activity.stopTimeBlink();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setTimeCurrent("0:00");
            break;
          case Stopped:
            activity.resetProgress();
            activity.updatePlayPauseButtons(false);
            activity.stopTimeBlink();
            // The title is cleared only when the status text is not already showing the no-track
            // message.
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;
          case Playing:
            activity.refreshPlaybackUi();
            activity.updatePlayPauseButtons(true);
            activity.stopTimeBlink();
            break;
          case Paused:
            activity.updatePlayPauseButtons(false);
            // Paused is the only state that starts the time blink; every other listed state stops
            // it.
            activity.startTimeBlink();
            break;
          default:
            break;
        }
        // The list is refreshed after every state change, including states the switch does not
        // list.
        BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(seekPosition);
          activity.setTimeCurrent(Audio95424.formatTime(seekPosition));
        }
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
        // Non-empty text is blanked while the player is stopped, unless the status already shows
        // the no-track message; null or empty text is replaced by the no-track message.
        if (nowPlayingText != null && nowPlayingText.length() != 0) {
          if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null
              && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            nowPlayingText = "";
          }
        }
        else {
          nowPlayingText = activity.getString(R.string.no_track);
        }
        activity.setTrackTitle(nowPlayingText);
      }
      else if (!"com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
          && "com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
        // Only the ERROR action gets here, and a missing message leaves the title unchanged.
        String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
