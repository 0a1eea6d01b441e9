package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94041$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio94041 audioPlayer;
	
	public Audio94041$PlaylistManagerReceiver(Audio94041 aP) {
		audioPlayer = aP;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) { 
    	final String action = intent.getAction(); 
    	// Starts true and is turned off only when the service is absent or playing a different
    	// playlist.
    	boolean updateServicePlaylist = true;
    	
    	if ("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {   // Playlist loaded event received    
    		
    		// AS-S1: Decide whether to update the playlist associated with the background service that is playing the files
        	if (audioPlayer.audioService == null || audioPlayer.audioService.getPlaylist() != null && !audioPlayer.audioService.getPlaylist().isSameAs(audioPlayer.playlist)) {
        		updateServicePlaylist = false;
        	}
        	
    		// AS-S2: Retrieve any modified playback properties that should be retained
    		final RepeatMode repeatMode = audioPlayer.getRepeatMode();
    		final PlayOrder playOrder = audioPlayer.getShuffleMode();
    		
        	// AS-S3: Get the loaded playlist
    		final Playlist playlist = Audio94041_PlaylistManager.getCurrentPlaylist();
        	
    		if (playlist != null) {
        		
        		// AS-S4: Update the UI 
    			audioPlayer.playlist = playlist;
    			audioPlayer.playlist.setRepeatMode(repeatMode);
    			audioPlayer.playlist.setPlayOrder(playOrder);
        		audioPlayer.applyPlaylistToService(audioPlayer.playlist);
        		audioPlayer.updateListAdapter(audioPlayer.getListView());
        		audioPlayer.updateModeIcons();
        		audioPlayer.savePlaylist();

            	// AS-S5: Update background service
        		if (updateServicePlaylist) {
            		// Safe to dereference only because updateServicePlaylist being true means
            		// audioService was non-null in step AS-S1.
            		audioPlayer.audioService.setPlaylist(audioPlayer.playlist);
            		audioPlayer.audioService.reset();
            	}
        		
        		// AS-S6: Refresh contingent UI components
    			audioPlayer.refreshSeekBar();	     
				if (audioPlayer.audioService != null && audioPlayer.isPlayingPlaylist() && audioPlayer.audioService.getPlayerState() == PlayerState.Paused) {
					audioPlayer.startTimeBlink();
				}
        	}
        }
    	 	
        else if ("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// A missing, stale or unreadable file leads to rebuilding the playlist from resources.
        	audioPlayer.expandPlaylist();  // Playlist not loaded, so try expanding it instead.
        } 
        
        else if ("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {   // Playlist expanded event received        	
        	// AS-S1: Decide whether to update the playlist associated with the background service that is playing the files
        	if (audioPlayer.audioService == null || audioPlayer.audioService.getPlaylist() != null && !audioPlayer.audioService.getPlaylist().isSameAs(audioPlayer.playlist)) {
        		updateServicePlaylist = false;
        	}
        	
    		// AS-S2: Retrieve any modified playback properties that should be retained
    		final RepeatMode repeatMode = audioPlayer.getRepeatMode();
    		final PlayOrder playOrder = audioPlayer.getShuffleMode();
    		
        	// AS-S3: Get the expanded playlist
    		final Playlist playlist = Audio94041_PlaylistManager.getCurrentPlaylist();
        	
    		if (playlist != null) {
    			
        		// AS-S4: Update the UI 
    			audioPlayer.playlist = playlist;
    			audioPlayer.playlist.setRepeatMode(repeatMode);
    			audioPlayer.playlist.setPlayOrder(playOrder);
        		audioPlayer.applyPlaylistToService(audioPlayer.playlist);
        		audioPlayer.updateListAdapter(audioPlayer.getListView());
        		audioPlayer.updateModeIcons();
        		
            	// AS-S5: Update background service
        		if (updateServicePlaylist) {
            		audioPlayer.audioService.setPlaylist(audioPlayer.playlist);
            		audioPlayer.audioService.reset();
            	}
            	
    		}
    		// AS-S7: Hide the progress bar     		
    		audioPlayer.hideExpandingProgress();
        } 
     
        else if ("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {  
        	
        } 
        
        else if ("com.CyleRia.OumKalthoum.Audio94041.PlaylistManager.broadcast.ERROR".equals(action)) {   // Error event received 
           	final String statusStr = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS"); 
           	
           	if (statusStr != null) {
	           	// valueOf throws on a status name that is not a PlaylistStatus constant.
	           	final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
	            switch (status) {
		            case ERROR_EXPANDING:
		            	audioPlayer.hideExpandingProgress();  
		            	break; 
		            default:
		            	break;
	            }
           	}
        }
    
	}
}
