/*
 * Keeps the Audio95476 screen in step with the audio service's playback broadcasts. State changes
 * set the play/pause buttons, the seek bar, the blinking of the time and the title, and the list
 * adapter is then refreshed; position changes move the seek bar and the time, and text and error
 * broadcasts set the title. Every broadcast is ignored unless activity.isPlayingPlaylist() is
 * true.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

//
// BroadcastReceiver for playback broadcasts sent by the audio service,
// updates the player controls and the track list.
//
public class Audio95476$AudioServiceReceiver extends BroadcastReceiver {

  /**
   * The screen whose widgets and fields every branch of onReceive reads and updates.
   */
  final Audio95476 activity;

  public Audio95476$AudioServiceReceiver(final Audio95476 activity) {
    super();
    this.activity = activity;
  }


  public @Override void onReceive(final Context context, final Intent intent) {

    final String action  = intent.getAction();
    PlayerState  state;
    String text;

    // Broadcasts are ignored unless the service is playing this activity's playlist, so another
    // source does not change this screen.
    if (activity.isPlayingPlaylist()) {

      if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {

        final String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
        // The player type is read and then discarded.
        intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
        // valueOf throws on a null or unknown name, so the STATE extra must hold a PlayerState
        // constant name.
        state = PlayerState.valueOf(stateName);

        switch (state) {

          case Stopped:
            activity.resetSeekBar();
            activity.updatePlayPauseButtons(false);
            activity.stopTimeBlinking();
            
            if (activity.statusText != null) {
              // On stop the title is cleared, unless the status text already shows the no-track
              // message, which is kept.
              if ( ! activity.statusText.equals(activity.getString(R.string.no_track)) ) {
                activity.setTrackTitle("");
              }
            }

            break;
            
          case Playing:
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            activity.stopTimeBlinking();
            break;
            
          case Paused:
            activity.updatePlayPauseButtons(false);
            activity.startTimeBlinking();
            break;
            
          // Preparing resets the seek bar and time to 0:00 and shows the bound service's
          // now-playing text; the buttons already show playing.
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(
                activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            activity.stopTimeBlinking();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setTimeCurrent("0:00");
            break;
        }
        // The cast assumes the list adapter is a BaseAdapter; notifying it redraws the rows after
        // any state change.
        final ListAdapter adapter = activity.getListAdapter();
         if (adapter != null) { ((BaseAdapter)adapter).notifyDataSetChanged(); }
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
          if (activity.seekBar != null) {
            // Without the extra the position is 0, which moves the seek bar to the start and shows
            // 0:00.
            final int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION",0);
             activity.seekBar.setProgress(position);
             activity.setTimeCurrent(Audio95476.formatTime(position));
          }
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
        text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
        // A missing or empty text shows the no-track message.
        if (text == null || text.length() == 0) {
          text = activity.getString(R.string.no_track);
        }
        else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped
                 && activity.statusText != null
                 && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
          // Stopped: clear the title unless it already shows "no track"
          text = "";
        }
        // When playback is stopped and the title does not show the no-track message, an empty
        // string is set instead of the new text.
        activity.setTrackTitle(text);
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
          // Nothing to update
      }
      
      else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
        
        final String errMsg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
        // An error broadcast without a message leaves the title as it is.
        if (errMsg != null) { activity.setTrackTitle(errMsg); }
      }
    }
  }
}
