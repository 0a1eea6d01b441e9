/*
 * Updates the player screen from the audio service's broadcasts, but only while the player is
 * playing its playlist; other broadcasts are ignored. Each player state sets the play/pause
 * buttons, the time blink, the seek bar and the track title. After a state change, the list
 * adapter is told its data changed so the rows redraw.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio94041$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio94041 audioPlayer;

	public Audio94041$AudioServiceReceiver(Audio94041 aP) {
		audioPlayer = aP;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) { 
    	final String action = intent.getAction(); 
    	
    	if (audioPlayer.isPlayingPlaylist()) {
    		
	        if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {   // Audio service state changed event received    
	        	final String stateStr = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
	        	final int playerType = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
	        	// The STATE extra must hold the exact name of a PlayerState constant, or valueOf
	        	// throws.
	        	final PlayerState state = PlayerState.valueOf(stateStr);
	        	
	        	// Paused is the only state that starts the time blink; the other three stop it.
	        	switch (state) {
	        		case Preparing:
	        			if (audioPlayer.audioService != null) { audioPlayer.setTrackTitle(audioPlayer.audioService.getNowPlayingText()); } 		     
	        			audioPlayer.updatePlayPauseButtons(true);	
	        			audioPlayer.stopTimeBlink();
	    	    		if (audioPlayer.seekBar != null) { 
	    	    			audioPlayer.seekBar.setProgress(0);
	    	    		}	  
	    	    		audioPlayer.setCurrentTimeText("0:00");
	        			break;
	        		case Playing:
	        			audioPlayer.refreshSeekBar();
	        			audioPlayer.updatePlayPauseButtons(true);
	        			audioPlayer.stopTimeBlink();
		        		break;
	        		case Paused:
	        			audioPlayer.updatePlayPauseButtons(false);
		        		audioPlayer.startTimeBlink();
	        			break;
	        		case Stopped:
	        			audioPlayer.resetSeekBar();
	        			audioPlayer.updatePlayPauseButtons(false);
	        			audioPlayer.stopTimeBlink();
	        			// When playback stops, the title is cleared unless it already shows the
	        			// no-track text.
	        			if (audioPlayer.statusText != null && !audioPlayer.statusText.equals(audioPlayer.getString(R.string.no_track))) {	
		        			audioPlayer.setTrackTitle("");
	        			}
	        			break;
	        	}
	        	final ListAdapter adapter = audioPlayer.getListAdapter();
	    		if (adapter != null) {
	    			// The cast assumes the list adapter is a BaseAdapter, which
	    			// notifyDataSetChanged needs.
	    			final BaseAdapter listAdapter = (BaseAdapter)adapter;
	    			if (listAdapter != null) { 
	    				listAdapter.notifyDataSetChanged(); 	
	    			}
	    		} 
	        }
	        
	        else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
	        	if (audioPlayer.seekBar != null) { 
	        		// A missing position extra gives 0, which moves the bar to the start.
	        		final int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0); 
	        		audioPlayer.seekBar.setProgress(position); 	
	        		audioPlayer.setCurrentTimeText(TimeFormatter.format(position));
	        	} else {
	        		audioPlayer.resetSeekBar();
	        	}
	        }
	        
	        else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	String title = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT"); 
	        	// An empty or missing title shows the no-track text; a title that arrives while
	        	// the service is stopped is blanked, matching what the Stopped case does.
	        	if (title == null || title.length() == 0) {	
	        		title = audioPlayer.getString(R.string.no_track);
	        	} else if (audioPlayer.audioService != null && 
	        			   audioPlayer.audioService.getPlayerState() == PlayerState.Stopped && 
	        			   audioPlayer.statusText != null && 
	        			   !audioPlayer.statusText.equals(audioPlayer.getString(R.string.no_track))) {
					title = "";
				}
	        	audioPlayer.setTrackTitle(title);
	        }
	        
	        else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
	        	
	        }
	        
	        else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) { 
	        	final String error = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (error != null) { audioPlayer.setTrackTitle(error); }		    
	        }
	        
    	} 	
	}
}
