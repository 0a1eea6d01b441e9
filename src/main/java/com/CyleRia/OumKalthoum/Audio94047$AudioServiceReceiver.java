/*
 * Keeps the owner's playback UI in step with the audio service's broadcasts: play state, seek
 * position, now-playing text and error messages. Nothing happens unless the owner reports it is
 * playing a playlist. The owner is fixed in the constructor, and every update goes through its
 * fields and static helpers.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94047$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio94047 owner;

	
    public Audio94047$AudioServiceReceiver(Audio94047 audio94047) {
		super();
    	owner = audio94047;
	}

    public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();
    	// Broadcasts are ignored unless the owner is playing its playlist.
    	if (this.owner.isPlayingPlaylist())
    	{
    		if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
    			String fromState = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
    			intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
    			// PlayerState.valueOf throws on a null or unknown state name; any state without a
    			// case below changes nothing but the list refresh.
    			switch (PlayerState.valueOf(fromState))
                {                   
                    // A track is starting, so progress and elapsed time go back to 0:00 and the
                    // title is read again from the service.
                    case Preparing:
                        if (this.owner.audioService != null) {
                        	this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText()); 	                        	
                        }                
                        Audio94047.setPlayButtons(this.owner, true);    
                        Audio94047.stopBlink(this.owner);
                        if (this.owner.seekBar != null) {
                        	this.owner.seekBar.setProgress(0);
                        }
                        this.owner.setCurrentTime("0:00");
                        break;
    				case Stopped:
    					Audio94047.resetProgress(this.owner);
                        Audio94047.setPlayButtons(this.owner, false);      
    					Audio94047.stopBlink(this.owner);
    					// The title is cleared only when the status text is not the "no track"
    					// placeholder, so that placeholder stays on screen.
    					if (this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track)))
                        {
                            this.owner.setTrackTitle("");
                        }
    					break;
    				case Playing:
                        this.owner.updateSeekBar();
                        Audio94047.setPlayButtons(this.owner, true);      
                        Audio94047.stopBlink(this.owner);
                        break;
    				case Paused:
						Audio94047.setPlayButtons(this.owner, false);    
						Audio94047.startBlink(this.owner);
                        break;                   
    			}
    			// The list is redrawn after every state change, so its rows can show the new play
    			// state.
    			BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
    	        if (adapter != null) {
    	        	adapter.notifyDataSetChanged();
    	        }
    		} //if (STATE_CHANGED)
    		else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
        	{
        		if (this.owner.seekBar != null)  {
        			// The same value drives both the seek bar and the time text, so the service
        			// must send it in the units that formatTime expects.
        			int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    this.owner.seekBar.setProgress(position);                    
                    this.owner.setCurrentTime(Audio94047.formatTime(position));
        		}
        	} //if (POSITION_CHANGED)
            else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // An empty or missing title shows the "no track" placeholder; a non-empty title is
                // blanked while the player is stopped, unless the status already shows that
                // placeholder.
                if (title == null || title.length() == 0) {
                    title = this.owner.getString(R.string.no_track);
                }
                else if (this.owner.audioService!=null) {
                    if (this.owner.audioService.getPlayerState() == PlayerState.Stopped && this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track)))
                    {
                        title = "";
                    }
                }
                this.owner.setTrackTitle(title);
            } //if (NOW_PLAYING_TEXT_CHANGED)
    		else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
        	{
            }
    		else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
    			String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
    			// A missing message leaves the current title unchanged.
    			if (errorMessage != null) {
    				this.owner.setTrackTitle(errorMessage);
    			}
    			
    		} //if (ERROR)
    	}
    } //onReceive
}
