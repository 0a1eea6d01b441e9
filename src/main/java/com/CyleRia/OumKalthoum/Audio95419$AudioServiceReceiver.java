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
    
    // Broadcasts are ignored while the owner is not active, so the UI is only updated while it is
    // showing.
    if (owner.isActive()) {
      if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
        String playerStateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
        intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
        
        // valueOf throws if the STATE extra is missing or is not a PlayerState name.
        PlayerState state = PlayerState.valueOf(playerStateName);
        
        switch (state) {
          case Stopped:
            owner.showStopped();
            owner.showPlaying(false);
            owner.updateControls();
            
            if (owner.nowPlayingText != null) {
              String noTrack = owner.getString(R.string.no_track);
              
              // Clears the text unless it already shows the no-track message, so that message is
              // not wiped.
              if (!owner.nowPlayingText.equals(noTrack)) {
                owner.setNowPlayingText("");
              }
            }
            break;
  
          case Preparing:
            if (owner.audioService != null) {
              owner.setNowPlayingText(owner.audioService.getCurrentTrackTitle());
            }
            
            owner.showPlaying(true);
            owner.updateControls();
            
            if (owner.seekBar != null) {
              owner.seekBar.setProgress(0);
            }
            owner.setPositionText("0:00");
            break;
  
          case Playing:
            owner.syncState();
            owner.updateTrackDisplay();
            
            owner.showPlaying(true);
            owner.updateControls();
            break;
  
          case Paused:
            owner.showPlaying(false);
            owner.showPaused();
            break;
            
          default:
            break;
        }
        
        // Refreshes the list after every state change so that the row marking the current track is
        // redrawn.
        BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
        if (owner.seekBar != null) {
          int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
          
          owner.seekBar.setProgress(position);
          
          String sPosition = Audio95419.formatTime(position);
          
          owner.setPositionText(sPosition);
        }
        else {
          // Without a seek bar the position cannot be shown, so the bar is set up for the next
          // update instead.
          owner.initSeekBar();
        }
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    	  owner.refreshNowPlayingView();
    	  
        String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
        
        // An empty or missing text is shown as the no-track message.
        if (text == null || text.length() == 0) {
          text = owner.getString(R.string.no_track);
        }
        else {          
          if (owner.audioService != null) {
            // When playback is stopped, incoming text is blanked, unless the no-track message is
            // already showing.
            if (owner.audioService.getState() == PlayerState.Stopped) {
              String strNoTrack = owner.getString(R.string.no_track);
              
              if (owner.nowPlayingText != null && !owner.nowPlayingText.equals(strNoTrack)) {
                text = "";
              }
            }
          }
        }
        
        owner.setNowPlayingText(text);
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
        
      }
      else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
      	String errMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
      	
      	if (errMessage != null) {
      		owner.setNowPlayingText(errMessage);
      	}
      }
    }
  }
}
