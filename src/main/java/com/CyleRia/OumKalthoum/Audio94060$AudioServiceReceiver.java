/*
 * Keeps the Audio94060 player screen in step with the audio service's broadcasts: player state
 * changes drive the play/pause buttons, loading indicator, seek bar and title, position updates
 * move the seek bar and time readout, and text or error broadcasts set the title. The activity is
 * bound in the constructor, and every broadcast is ignored unless that activity is playing its
 * current playlist.
 */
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
      
    // Broadcasts for some other playlist must not touch this screen.
    if (activity.isPlayingCurrentPlaylist()) {
      if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
        // A player changing state usually involves a change in the selected list item.
        String stateString = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
        intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
        PlayerState playerState = PlayerState.valueOf(stateString);
        switch (playerState) {
          case Stopped:
          {
            Audio94060.resetSeekBar(activity);
            activity.updatePlayPauseButtons(false);
            Audio94060.hideLoadingIndicator(activity);

            // Stopped clears the title only when the status text is something other than the
            // no_track string, so that placeholder stays visible.
            if (activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;
          }
          // Preparing starts a new track, so the title is fetched from the service and the seek
          // bar is put back to 0.
          case Preparing:
          {
            if (activity.mAudioService != null) {
              activity.setTrackTitle(activity.mAudioService.getNowPlayingText());
            }
    
            activity.updatePlayPauseButtons(true);
            Audio94060.hideLoadingIndicator(activity);
              
            if (activity.mSeekBar != null) {
              activity.mSeekBar.setProgress(0);
            }
            // And it might make sense to reset the time readout.
            activity.setCurrentTime("0:00");
            break;
          }
          case Playing:
          {
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            Audio94060.hideLoadingIndicator(activity);

            break;
          }
          case Paused:
          {
            activity.updatePlayPauseButtons(false);
            // Paused shows the loading indicator, the same choice made when a loaded playlist
            // finds the player paused.
            Audio94060.showLoadingIndicator(activity);
              
            break;
          }
          default:
            break;
        }

        // Redrawn after every state change so the highlighted row follows the playing track; the
        // adapter is assumed to be a BaseAdapter.
        final ListAdapter listAdapter = activity.getListAdapter();
        if (listAdapter != null) {
          ((BaseAdapter) listAdapter).notifyDataSetChanged();
        }
      }
      // Update the UI with the new playback position.
      else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.mSeekBar != null) {
          // A missing position defaults to 0; the same value sets the seek bar and, through
          // formatTime, the time text.
          int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
              
          activity.mSeekBar.setProgress(seekPosition);
          activity.setCurrentTime(Audio94060.formatTime(seekPosition));
        }
      }
      // Receive service info broadcast
      else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
        // Null or empty text becomes the no_track string; otherwise, while the player is stopped
        // and the status text is already something other than no_track, the title is blanked
        // instead.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = activity.getString(R.string.no_track);
        }
        else {
          // Don't clobber non-empty status text while the player is stopped:
          if (activity.mAudioService != null && activity.mAudioService.getPlayerState() == PlayerState.Stopped) {
            if (activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
              nowPlayingText = "";
            }
          }
        }
        
        activity.setTrackTitle(nowPlayingText);
      }
      // Receive service info broadcast
      else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
        // Nothing to do.
      }
      // Receive service info broadcast
      else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
        // Only a non-null message replaces the title.
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
