package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95490$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95490 service;
	
	public Audio95490$PlaylistManagerReceiver(Audio95490 service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True only when the audio service exists and either has no playlist or has one that
			// does not match the current playlist.
			boolean playerChanging = !(service.audioService == null || (service.audioService.getPlaylist() != null && !service.audioService.getPlaylist().matches(service.playlist)));
			
			// Preserve current repeat mode and play order
			RepeatMode repeatMode = service.getRepeatMode();
			PlayOrder playOrder = service.getPlayOrder();
			
			Playlist playlist = Audio95490_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null) {               	
				service.playlist = playlist;
				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlayOrder(playOrder);
				
				Audio95490.access$3800(service, service.playlist);
				Audio95490.access$3100(service, service.getListView());
				
				Audio95490.access$7100(service);
				service.onPlaylistLoaded();
				
				// Tell AudioService about new playlist
				if (playerChanging) {
					// The reload runs only when the player's playlist differs, so playback that
					// already uses this playlist is not restarted.
					service.audioService.setPlaylist(service.playlist);
					service.audioService.reload();
				}										
				
				Audio95490.access$3300();
        		service.updateControls();
                
				Audio95490.access$4000();
                
                if (service.audioService != null && service.isBound() && service.audioService.getState() == PlayerState.Paused) {
                	Audio95490.access$6800(service);
                }
                
    			Audio95490.access$4800();
			}            	    	
        
		} else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			service.onPlaylistNotLoaded();
            
        } else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playerChanging = !(service.audioService == null || (service.audioService.getPlaylist() != null && !service.audioService.getPlaylist().matches(service.playlist)));
			
			// Preserve current repeat mode and play order
			RepeatMode repeatMode = service.getRepeatMode();
			PlayOrder playOrder = service.getPlayOrder();
			
			Playlist playlist = Audio95490_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null) {               	
				service.playlist = playlist;
				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlayOrder(playOrder);
				
				Audio95490.access$3800(service, service.playlist);
				Audio95490.access$3100(service, service.getListView());
				
				Audio95490.access$7100(service);
				
				// Tell AudioService about new playlist
				if (playerChanging) {
					service.audioService.setPlaylist(service.playlist);
					service.audioService.reload();
				}										
				
    			Audio95490.access$4800();
			}            	    	
        
			// Runs whether or not a playlist was published, so the UI always leaves its expanding
			// state.
			service.onExpandFinished();
            
		} else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// No-op
        
		} else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String strStatus = intent.getStringExtra(Audio95489_PlaylistManager.EXTRA_STATUS);
			if (strStatus != null) {
				// Only expand errors are acted on here; other error statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
				switch (status) {
					case ERROR_EXPANDING: {
						service.onExpandFinished();
						break;
					}
				}
			}						
		}
	}
}
