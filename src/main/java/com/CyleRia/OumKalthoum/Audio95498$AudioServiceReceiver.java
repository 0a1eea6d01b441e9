/*
 * Keeps the Audio95498 player screen in step with the audio service's broadcasts. State changes
 * drive the play/pause buttons, the seek bar and the track title. Position changes move the seek
 * bar and the time text, and now-playing text or error messages set the title. Nothing is done
 * unless the activity is playing a playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95498$AudioServiceReceiver extends BroadcastReceiver {
  // referencing it through an instance of the outer Audio95498 class
  final Audio95498 activity;

  public Audio95498$AudioServiceReceiver(final Audio95498 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();
    // This check comes first, so every action, including errors, is ignored when no playlist is
    // playing.
    if (!activity.isPlayingPlaylist()) return;
    
    if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
      final String state_str = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
      intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
      
      final PlayerState state = PlayerState.valueOf(state_str);
      switch (state) {
        // Preparing resets the seek bar to 0 and the time text to "0:00" for the new track.
        case Preparing: 
          if (activity.audioService != null)
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          activity.updatePlayPauseButtons(true);
          Audio95498.access$6100(activity);
          if (activity.seekBar != null)
            activity.seekBar.setProgress(0);
          activity.setCurrentTimeText("0:00");
          break;
        case Playing: 
          activity.updateSeekBar();
          activity.updatePlayPauseButtons(true);
          Audio95498.access$6100(activity);
          break;
        case Paused: 
          activity.updatePlayPauseButtons(false);
          Audio95498.access$6800(activity);
          break;
        case Stopped: 
          Audio95498.access$6500(activity);
          activity.updatePlayPauseButtons(false);
          Audio95498.access$6100(activity);
          // When stopped, the title is blanked unless it already shows the no-track string.
          if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
            activity.setTrackTitle("");
          break;
        default: 
          break;
      }
      // After any state change the list is redrawn so its rows reflect the new state.
      final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    } else {
      if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // The position defaults to 0 when the extra is missing and is shown through
          // TimeFormatter.
          final int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setCurrentTimeText(TimeFormatter.format(position));
        }
      } else {
        if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String txt = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
          // Null or empty text becomes the no-track string. When the player is stopped and the
          // title shows something else, the text is blanked, matching the Stopped branch.
          if (txt == null || txt.length() == 0)
            txt = activity.getString(R.string.no_track);
          else {
            if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped)
              if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                txt = "";
              }
          }
          activity.setTrackTitle(txt);
        } else {
          // The empty statement means TRACK_CHANGED is matched but triggers no update.
          if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) ;
          else {
            if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
              final String error_text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
              // A null message leaves the title unchanged.
              if (error_text != null)
                activity.setTrackTitle(error_text);
            }
          }
        }
      }
    }
  }

}
