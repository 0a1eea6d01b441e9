/*
 * Updates the player screen from the audio service's broadcasts: state changes set the play
 * buttons, time blink, progress and track title, position changes move the seek bar and time text,
 * and text changes or errors replace the track title. Every broadcast is dropped unless the player
 * reports that the service is on its playlist, and after each state change the list adapter is
 * told to redraw.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receives messages from the AudioService about the active player. 
    public class Audio95413$AudioServiceReceiver extends BroadcastReceiver{
        /**
         * Activity whose views and service link are updated; set once in the constructor.
         */
        final Audio95413 player;    
    
        public Audio95413$AudioServiceReceiver(Audio95413 player) { 
            super();
            this.player = player; 
        }
            
        @Override
        public void onReceive(Context ctx, Intent data) {          
            String action = data.getAction(); 
            
            // Broadcasts are ignored unless the service plays this activity's playlist.
            if ( player.isServiceOnThisPlaylist() ) {
                if ( "com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action) ) {
                    String state = data
                     .getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                    
                    int playerType = 
                     data.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                                     
                    // The STATE extra must be present and name a PlayerState constant, since
                    // valueOf is applied to it directly.
                    switch ( PlayerState.valueOf(state) ) {
                    case Playing:
                        player.refreshControls();
                        player.updatePlayButtons(true); 
                        player.stopTimeBlink(); 
                        break;
                    
                    // Only Paused starts the time blink; Playing, Stopped and Preparing all stop
                    // it.
                    case Paused: 
                        player.updatePlayButtons(false); 
                        player.startTimeBlink();  
                        break; 
                        
                    case Stopped: 
                        player.resetProgress();
                        player.updatePlayButtons(false); 
                        player.stopTimeBlink(); 
                        // The title is cleared on stop unless the status text already shows the
                        // no-track string, so that placeholder stays visible.
                        if ( player.statusText != null && 
                            ! player.statusText.equals(
                             player.getString(R.string.no_track)) ) {
                            player.setTrackTitle(""); 
                        }                       
                        break; 
                        
                    // Preparing shows the service's now-playing text and resets the seek bar and
                    // time to zero before the new track reports a position.
                    case Preparing:
                        if ( player.audioService != null ) { 
                            player.setTrackTitle(player.audioService
                             .getNowPlayingText());
                        }
                        player.updatePlayButtons(true); 
                        player.stopTimeBlink();
                        
                        if ( player.seekBar != null ) {
                            player.seekBar.setProgress(0);
                        }
                        
                        player.setCurrentTime("0:00");
                        break;
                        
                    default: 
                        break;
                    } 
                    
                    // Notified after every state change, including states the switch ignores, so
                    // the list rows redraw for the new state.
                    BaseAdapter adapter = ((BaseAdapter)player.getListAdapter());
                    
                    if ( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ( "com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action) ) {                       
                    // The same SEEK_POSITION value drives both the bar and, through formatTime,
                    // the time text, so the two always show one position.
                    if ( player.seekBar != null ) { 
                        // update seek bar and display time on seek bar 
                        int p = data.getIntExtra(
                                "com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                        player.seekBar.setProgress(p);
                        
                        // display time 
                        player.setCurrentTime(Audio95413.formatTime(p));
                    }
                }
                else if ( "com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
                    
                    String nowPlayingText = data.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT"); 
                    
                    // An empty or absent text becomes the no-track string. A non-empty text is
                    // blanked when the service is stopped and the status text is not the no-track
                    // string, as a Stopped state change does; otherwise it is shown as sent.
                    if ( nowPlayingText == null || nowPlayingText.length() == 0 ) {
                        nowPlayingText = player.getString(R.string.no_track); 
                    } else if ( player.audioService != null 
                     && player.audioService.getPlayerState() == PlayerState.Stopped 
                     && player.statusText != null 
                     && ! player.statusText.equals(player.getString(R.string.no_track)) ) {
                        nowPlayingText = ""; 
                    }
                    player.setTrackTitle(nowPlayingText);
                    
                }
                else if ( "com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action) ) {
                    // no display update needed 
                }
                else if ( "com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action) ) {
                    // Only a non-null message replaces the title; an ERROR without the extra
                    // changes nothing.
                    String msg = data.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                    if ( msg != null ) { 
                        player.setTrackTitle(msg);
                    }
                }
            }             
        }
    }
