/*
 * Keeps the player activity's controls in step with audio service broadcasts. State changes switch
 * the play and pause buttons and reset, tick or show the progress, and position changes move the
 * seek bar and the time text. Now-playing text sets the title, and an error message replaces it.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio95423$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio95423 player;
  
  public Audio95423$AudioServiceReceiver(Audio95423 activity)
  {
    player = activity;
  }

  /**
   * Broadcasts are ignored while the service is not playing this activity's playlist.
   */
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (player.isServicePlayingPlaylist())
    {
    	if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
    	{
    		String nameExtra = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
            intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            // valueOf throws if the STATE extra is missing or names no PlayerState; a valid state
            // outside these four cases still falls through to the list refresh.
            switch (PlayerState.valueOf(nameExtra)) 
            {
              case Paused:
            	  player.updatePlayPauseButtons(false);
            	  Audio95423.tickProgress(player);
            	  break;
            	  
              case Playing:
            	  player.refreshControls();
            	  player.updatePlayPauseButtons(true);
            	  Audio95423.showCurrentTime(player);
            	  break;
            	  
              case Stopped:
            	  Audio95423.resetProgress(player);
            	  player.updatePlayPauseButtons(false);
            	  Audio95423.showCurrentTime(player);
            	  
            	  // The title is blanked on stop unless it already shows the no-track text, so
            	  // that message stays visible.
            	  if (player.mStatusText != null && 
            			  !player.mStatusText.equals(player.getString(R.string.no_track)))
            		  player.setTrackTitle("");
            	  break;
            	  
              case Preparing:
            	  if (player.mAudioService != null)
            		  player.setTrackTitle(player.mAudioService.getNowPlayingText());
            	  player.updatePlayPauseButtons(true);
            	  Audio95423.showCurrentTime(player);
            	  
            	  if (player.mSeekBar != null)
            		  player.mSeekBar.setProgress(0);
            	  player.setCurrentTime("0:00");
        	  break;
            }
            
            // The list adapter must be a BaseAdapter for this cast; its rows are redrawn after
            // every state change.
            final ListAdapter adapter = player.getListAdapter();
            if (adapter != null) {
            	BaseAdapter listAdapter = (BaseAdapter)adapter;
            	listAdapter.notifyDataSetChanged();
            }

    	}
    	else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
    	{
    		if (player.mSeekBar != null) 
    		{
    			// One value feeds both the seek bar and formatTime, so they share a unit; a
    			// missing extra moves both to 0.
    			int pos = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
    			player.mSeekBar.setProgress(pos);
    			player.setCurrentTime(Audio95423.formatTime(pos));
    		}
    	}
    	else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    	{
    		String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
    		
    		// An absent or empty text is replaced by the no-track string.
    		if (nowPlayingText == null || nowPlayingText.length() == 0) {
				// Blank title.
    			nowPlayingText = player.getString(R.string.no_track);
    		} else {
    			// While the service is stopped, a real title is blanked unless the no-track text
    			// is showing, matching the Stopped case above.
    			if (player.mAudioService != null && player.mAudioService.getPlayerState() == PlayerState.Stopped) {
    				if (player.mStatusText != null && !player.mStatusText.equals(player.getString(R.string.no_track)))
            			nowPlayingText = "";
    			}
    		}		
    		player.setTrackTitle(nowPlayingText);
    		
    	} 
    	else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) 
    	{
    		// Currently not used.
    	}
    	else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
    	{
    		// A broadcast without a message leaves the title unchanged.
    		String errorMessage = 
    				intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
    		if (errorMessage != null) {
    			player.setTrackTitle(errorMessage);
    		}
    		
    	}
    } 
  }
}
