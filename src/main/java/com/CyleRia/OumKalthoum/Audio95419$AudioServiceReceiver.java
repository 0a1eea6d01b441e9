/*
 * Updates the owning screen's seek bar, play and pause buttons, time text and track title from the
 * player's broadcasts about state, position, now-playing text and errors. Every broadcast is
 * ignored unless the owner's playlist is the one playing.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95419$AudioServiceReceiver extends BroadcastReceiver {
  
	final Audio95419 owner;
	
	
	public Audio95419$AudioServiceReceiver(Audio95419 owner) {
		super();
    this.owner = owner;
	}


  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    
    // Broadcasts are ignored while the owner's playlist is not the one playing.
    if (owner.isPlayingThisPlaylist()) {
      if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
        String playerStateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
        intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
        
        // The STATE extra has to hold the name of a PlayerState constant.
        PlayerState state = PlayerState.valueOf(playerStateName);
        
        switch (state) {
          // The title is cleared only when the status text is not already the no-track string, so
          // that placeholder stays on screen.
          case Stopped:
            owner.resetSeekBar();
            owner.updatePlayPauseButtons(false);
            owner.stopTicker();
            
            if (owner.statusText != null) {
              String noTrack = owner.getString(R.string.no_track);
              
              if (!owner.statusText.equals(noTrack)) {
                owner.setTrackTitle("");
              }
            }
            break;
  
          case Preparing:
            if (owner.audioService != null) {
              owner.setTrackTitle(owner.audioService.getNowPlayingText());
            }
            
            owner.updatePlayPauseButtons(true);
            owner.stopTicker();
            
            if (owner.seekBar != null) {
              owner.seekBar.setProgress(0);
            }
            owner.setCurrentTime("0:00");
            break;
  
          // Playing and Preparing stop the ticker, while Paused starts it.
          case Playing:
            owner.updateSeekBar();
            
            owner.updatePlayPauseButtons(true);
            owner.stopTicker();
            break;
  
          case Paused:
            owner.updatePlayPauseButtons(false);
            owner.startTicker();
            break;
            
          default:
            break;
        }
        
        // The list is redrawn after every STATE_CHANGED, including states that fall through to
        // default.
        BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
        if (owner.seekBar != null) {
          int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
          
          owner.seekBar.setProgress(position);
          
          String sPosition = TimeFormatter.format(position);
          
          owner.setCurrentTime(sPosition);
        }
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
        
        // Missing or empty text shows the no-track string. Non-empty text is blanked when the
        // player is Stopped and the status text is not already the no-track string.
        if (text == null || text.length() == 0) {
          text = owner.getString(R.string.no_track);
        }
        else {          
          if (owner.audioService != null) {
            if (owner.audioService.getPlayerState() == PlayerState.Stopped) {
              String strNoTrack = owner.getString(R.string.no_track);
              
              if (owner.statusText != null && !owner.statusText.equals(strNoTrack)) {
                text = "";
              }
            }
          }
        }
        
        owner.setTrackTitle(text);
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
        
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
      	// Only a non-null message replaces the title; without one, the current title is kept.
      	String errMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
      	
      	if (errMessage != null) {
      		owner.setTrackTitle(errMessage);
      	}
      }
    }
  }
}
