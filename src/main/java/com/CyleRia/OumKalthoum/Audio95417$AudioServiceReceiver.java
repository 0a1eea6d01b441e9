/*
 * Updates the owner's playing screen from audio service broadcasts. State changes drive the
 * play/pause buttons, seek bar, title and playback checker. Position updates move the seek bar and
 * elapsed time, and now-playing text and error broadcasts set the title. Every broadcast is
 * ignored while the owner is not playing its playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95417$AudioServiceReceiver extends BroadcastReceiver {
		final Audio95417 owner;
		
		public Audio95417$AudioServiceReceiver(Audio95417 owner) {
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();	
			// If not running anymore, then do not update the UI.
			if (!owner.isPlayingPlaylist()) return;
			
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String stateValue =  intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
		                	    
				// The STATE extra must hold a PlayerState constant name, since valueOf throws for
				// null or an unknown name.
				PlayerState state = PlayerState.valueOf(stateValue);

				switch (state) {
			    // Only a paused player runs the playback checker; Playing, Stopped and Preparing
			    // all stop it.
			    case Paused:
			        owner.updatePlayPauseButtons(false);
			        owner.startPlaybackChecker();
			        break;
		                	    
			    case Playing:
			    	owner.updateSeekBar();

			        owner.updatePlayPauseButtons(true);
			        owner.stopPlaybackChecker();
			        break;
		                	    
			    // Stopped resets the seek bar and blanks the title, unless no status text is set
			    // or it already shows the no-track string.
			    case Stopped:
			        owner.resetSeekBar();
		                	    	
			    	owner.updatePlayPauseButtons(false);
			    	owner.stopPlaybackChecker();
			        
			        // Keep the "no track" text as it is
			        if (owner.statusText == null || owner.statusText.equals(owner.getString(R.string.no_track))) {
			        	break;
			        }
			                			
			        // Clear the text of the stopped track
			    	owner.setTrackTitle("");			        		    	
			        break;
		                	    
			    // Preparing shows the pause state and zeroes progress, so a new track never shows
			    // the previous position; the title is taken from the service only when it is
			    // bound.
			    case Preparing:
			    	if (owner.audioService != null) owner.setTrackTitle(owner.audioService.getNowPlayingText());
			    	owner.updatePlayPauseButtons(true);
			    	owner.stopPlaybackChecker();
			    	
			    	// Reset the progress display
			    	if (owner.seekBar != null) owner.seekBar.setProgress(0);
			        owner.setCurrentTimeText("0:00");
			    	break;
		                	    
			    default:
			    	break;
		        }		                	    	
				
		    	// Make sure we redraw the view to reflect the changed item
		        BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
		        if (adapter != null) {
		    		adapter.notifyDataSetChanged();
		        }			    		
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
            	if (owner.seekBar != null) {
            		// The same offset sets the seek bar and, through TimeFormatter, the
            		// elapsed-time text; without a seek bar neither changes.
            		int currentOffset = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
	                	    	
            		owner.seekBar.setProgress(currentOffset);
	                	    	
            		// show the playing progress as text
            		owner.setCurrentTimeText(
	                			TimeFormatter.format(currentOffset));      		
            	}
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
            	// Missing or empty text becomes the no-track string; otherwise, if the bound
            	// player is stopped and the title shows something other than no-track, the text is
            	// blanked to match the Stopped case.
            	if (text == null || text.length() == 0) {
            		text = owner.getString(R.string.no_track);
            	}
            	else if (owner.audioService != null && 
            			owner.audioService.getPlayerState() == PlayerState.Stopped &&
            			owner.statusText != null && 
            			!owner.statusText.equals(owner.getString(R.string.no_track))) {
            		text = "";
            	}

		    	owner.setTrackTitle(text);	                	    	
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				// A missing message leaves the current title as it is.
				if (errorMessage != null) { 
					owner.setTrackTitle(errorMessage);       	
				}
			}
		}
}
