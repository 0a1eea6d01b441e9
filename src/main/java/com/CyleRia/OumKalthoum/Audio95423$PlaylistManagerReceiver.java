/*
 * Applies playlist manager broadcasts to the player activity. On a loaded or expanded result it
 * takes the playlist from the manager's static field and keeps the repeat and shuffle modes chosen
 * in the activity. It then refreshes the list and mode indicators, and hands the playlist to the
 * audio service when allowed. A not-loaded result starts an expansion, and an ERROR_EXPANDING
 * error hides the expansion progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95423$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio95423 player;
  
  public Audio95423$PlaylistManagerReceiver(Audio95423 activity)
  {
    player = activity;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
	if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
    {
		// Decided before player.mPlaylist is replaced, so the service is updated only if it had no
		// playlist or had the one shown until now.
		boolean sendToAudioService = (player.mAudioService != null) && 
    	(player.mAudioService.getPlaylist() == null ||
    	player.mAudioService.getPlaylist().isSameAs(player.mPlaylist));

		// Read before the swap so the user's current choices override the modes stored with the
		// loaded playlist.
		RepeatMode modeSelected = player.getRepeatMode();
		PlayOrder orderSelected = player.getShuffleMode();
		
      	// Relies on the manager setting its static playlist before broadcasting; a null here
      	// leaves the activity as it was.
      	Playlist loadedPlaylist = Audio95423_PlaylistManager.getCurrentPlaylist();
      	if (loadedPlaylist != null) {
      		player.mPlaylist = loadedPlaylist;
      		player.mPlaylist.setRepeatMode(modeSelected);
      		player.mPlaylist.setPlayOrder(orderSelected);
      		Audio95423.updateServicePlaylist(player, player.mPlaylist);
      		player.populateList(player.getListView());
      		Audio95423.updateModeIndicators(player);
      		// Only the loaded path calls savePlaylist here; the expanded path does not.
      		player.savePlaylist();
      			
      		if (sendToAudioService) {
      			player.mAudioService.setPlaylist(player.mPlaylist);
      		    player.mAudioService.reset();
      		}
      		
      		player.refreshControls();
      		// A paused service gets its progress shown again for the new list.
      		if (player.mAudioService != null && player.isServicePlayingPlaylist() &&
      			(player.mAudioService.getPlayerState() == PlayerState.Paused))
      			Audio95423.tickProgress(player);
      	}
      
    } else if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
    {
      // A missing, stale or failed load falls back to player.expandPlaylist.
      player.expandPlaylist();
    } else if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
    {
    	boolean sendToAudioService = (player.mAudioService != null) && 
    	    	(player.mAudioService.getPlaylist() == null ||
    	    	player.mAudioService.getPlaylist().isSameAs(player.mPlaylist));

    	RepeatMode modeSelected = player.getRepeatMode();
    	PlayOrder orderSelected = player.getShuffleMode();
    	
        Playlist expandedPlaylist = Audio95423_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null) {
        	player.mPlaylist = expandedPlaylist;
        	player.mPlaylist.setRepeatMode(modeSelected);
        	player.mPlaylist.setPlayOrder(orderSelected);
        	Audio95423.updateServicePlaylist(player, player.mPlaylist);
        	player.populateList(player.getListView());
        	Audio95423.updateModeIndicators(player);
        		
        	if (sendToAudioService) {
        		player.mAudioService.setPlaylist(player.mPlaylist);
        		player.mAudioService.reset();
        	}
        }
        // The progress is hidden even when no expanded playlist was found.
        player.hideExpandProgress();
      
    } else if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
    	// Not used.
    }
    else if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusExtra = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
      if (statusExtra != null)
      {
        // valueOf throws on an unknown status name; only ERROR_EXPANDING is acted on, and other
        // error statuses are ignored.
        switch (PlaylistStatus.valueOf(statusExtra))
        {
          case ERROR_EXPANDING:
        	  player.hideExpandProgress();
        	  break;
        	  
        }
      }
    } 
  }
}
