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
	// These actions use the Audio95423 prefix, while the manager above sends broadcasts with the
	// Audio95422 prefix, so this receiver gets only broadcasts carrying the Audio95423 action
	// strings.
	if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
    {
		// Decided before player.playlist is replaced, so the service is updated only if it had no
		// playlist or had the one shown until now.
		boolean sendToAudioService = (player.audioService != null) && 
    	(player.audioService.getPlaylist() == null ||
    	player.audioService.getPlaylist().isSameAs(player.playlist));

		// The user's current mode and order are read first and then applied over the values stored
		// with the playlist.
		PlayMode modeSelected = player.getSelectedPlayMode();
		PlayOrder orderSelected = player.getSelectedPlayOrder();
		
      	Playlist loadedPlaylist = Audio95423_PlaylistManager.getCurrentPlaylist();
      	if (loadedPlaylist != null) {
      		player.playlist = loadedPlaylist;
      		player.playlist.setPlayMode(modeSelected);
      		player.playlist.setPlayOrder(orderSelected);
      		player.updateTrackArray(player.playlist);
      		player.setupListView(player.getListView());
      		player.initSeekBar();
      		player.savePlaylist();
      			
      		if (sendToAudioService) {
      			player.audioService.setPlaylist(player.playlist);
      		    player.audioService.reset();
      		}
      		
      		Audio95423.stopNotificationService();
      		player.showStopButton();
      		Audio95423.refreshSeekBar();
      		if (player.audioService != null && player.isServiceBound() &&
      			(player.audioService.getState() == PlayerState.Paused))
      			player.showPausedState();
      		Audio95423.updateCacheStatus();
      	}
      
    } else if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
    {
      // A load that did not yield a playlist falls back to building one by expansion.
      player.expandPlaylist();
    } else if ("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
    {
    	boolean sendToAudioService = (player.audioService != null) && 
    	    	(player.audioService.getPlaylist() == null ||
    	    	player.audioService.getPlaylist().isSameAs(player.playlist));

    	PlayMode modeSelected = player.getSelectedPlayMode();
    	PlayOrder orderSelected = player.getSelectedPlayOrder();
    	
        Playlist expandedPlaylist = Audio95423_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null) {
        	player.playlist = expandedPlaylist;
        	player.playlist.setPlayMode(modeSelected);
        	player.playlist.setPlayOrder(orderSelected);
        	player.updateTrackArray(player.playlist);
        	player.setupListView(player.getListView());
        	player.initSeekBar();
        		
        	if (sendToAudioService) {
        		player.audioService.setPlaylist(player.playlist);
        		player.audioService.reset();
        	}
        	Audio95423.updateCacheStatus();
        }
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
        // valueOf throws if the STATUS extra is not a PlaylistStatus name. Only a failed expansion
        // needs a reaction: it hides the progress indicator.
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
