/*
 * Turns player broadcasts into updates of the owning Audio94049 activity's seek bar, play/pause
 * buttons, time text and track title. Every broadcast is ignored unless the activity reports that
 * it is playing its current playlist, so a player running another list does not change this
 * screen. After each state change the list adapter's rows are also refreshed.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

//Listen for service events to update the UI
public class Audio94049$AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Activity whose views and service reference this receiver updates; set once at
         * construction.
         */
        final Audio94049 activity;
        
        //Constructor
        public Audio94049$AudioServiceReceiver (Audio94049 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            final String action = intent.getAction();
            // Gate for every action below; when it is false, nothing is updated.
            if (activity.isPlayingCurrentPlaylist()) {
               if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) { 
                            final String statePlayer = 
                                    intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                            int playerType = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                            // The state extra must hold a PlayerState name; a missing extra makes
                            // valueOf throw NullPointerException.
                            PlayerState state = PlayerState.valueOf(statePlayer);
                            switch (state) {
                              // Playing restarts seek bar updates, shows the playing state on the
                              // buttons and stops the time blinking.
                              case Playing:
                                  //Reset timer and restart
                                  activity.updateSeekBar();
                                  activity.updatePlayPauseButtons(true);
          			                //Show playing, unpaused image on start or resume
				                  Audio94049.stopTimeBlink(activity);
                                  break;
                              // Paused shows the play buttons and starts the time blinking, which
                              // continues until a Playing, Stopped or Preparing state stops it.
                              case Paused:
                                  //Show play buttons
			                      activity.updatePlayPauseButtons(false);
			                      Audio94049.startTimeBlink(activity);
                                  break;
                              case Stopped:
                                  Audio94049.resetSeekBar(activity);
                                  //Toggle play buttons
                                  activity.updatePlayPauseButtons(false);
                                  //Show stopped, paused image on stop
				                  Audio94049.stopTimeBlink(activity);
                                  // The title is cleared only when it does not already show the
                                  // no-track string, so that text stays in place.
                                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                        activity.setTrackTitle("");
                                  }
                                  break;
                              // Preparing shows the service's now-playing text and sets progress
                              // to 0 and the time to 0:00 before any position broadcast arrives.
                              case Preparing:
                                  //Show preparing text
                                  if (activity.audioService != null) {
                                       activity.setTrackTitle(activity.audioService.getNowPlayingText());
                                  }
                                  activity.updatePlayPauseButtons(true);
                                  Audio94049.stopTimeBlink(activity);
                                  //Reset progress bar
                                  if (activity.seekBar != null) {
                                     activity.seekBar.setProgress(0);
                                  }                                      
                                  activity.setCurrentTimeText("0:00");
                                  break;
                            }
                            //Refresh list rows
                            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                            if (listAdapter != null) {
                              listAdapter.notifyDataSetChanged();
                            }
               } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                            if (activity.seekBar != null) {
                                // The position defaults to 0 when absent and sets both the bar and
                                // the formatted time text.
                                final int seekPosition = 
                                    intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                                activity.seekBar.setProgress(seekPosition);
                                activity.setCurrentTimeText(Audio94049.formatTime(seekPosition));
                            }
               } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                            String nowPlayingText = 
                                  intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                            // Three outcomes: missing or empty text shows the no-track string;
                            // non-empty text is blanked when the player is stopped and the title
                            // is not already the no-track string; otherwise the text is shown as
                            // sent.
                            if (nowPlayingText != null && nowPlayingText.length() != 0) {
                               //Clear text if the player is stopped
                               if (activity.audioService != null &&
                                   activity.audioService.getPlayerState() == 
                                       PlayerState.Stopped &&
                                   activity.statusText != null &&
                                   !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    nowPlayingText = "";
                               }
                            } else {
                                //No text, show no track
                                nowPlayingText = activity.getString(R.string.no_track);
                            }
                            //Show track title
                            activity.setTrackTitle(nowPlayingText);
                        } else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)){
                            //Not handled
                        } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
                            // An error message replaces the track title; a missing message leaves
                            // the title unchanged.
                            String message = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                            if (message != null) {
                               //Show error message
                               activity.setTrackTitle(message);
                            }
                        }
            }
         }
    }
