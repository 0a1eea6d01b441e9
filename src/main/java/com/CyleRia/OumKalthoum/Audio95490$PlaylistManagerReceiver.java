/*
 * Reacts to playlist manager broadcasts on behalf of Audio95490. A loaded or expanded playlist is
 * read from the static current playlist, given the repeat mode and play order already in use,
 * pushed into the service and list, and handed to the audio service with a reset when that service
 * has no playlist or holds this one. A load also writes the cache and may restart blinking; a
 * failed load starts an expand, and a finished or failed expand hides the refresh progress.
 */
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
			// True only when the audio service exists and either has no playlist or has this
			// playlist.
			boolean playerChanging = !(service.audioService == null || (service.audioService.getPlaylist() != null && !service.audioService.getPlaylist().isSameAs(service.playlist)));
			
			// Preserve current repeat mode and play order
			RepeatMode repeatMode = service.getRepeatMode();
			PlayOrder playOrder = service.getPlaylistMode();
			
			// Read from the static field, not the intent; a null playlist leaves everything
			// unchanged.
			Playlist playlist = Audio95490_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null) {               	
				// playerChanging was worked out against the previous playlist, before this
				// assignment.
				service.playlist = playlist;
				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlayOrder(playOrder);
				
				service.updateServicePlaylist(service.playlist);
				service.refreshList(service.getListView());
				
				service.updateModeIcons();
				service.savePlaylistToCache();
				
				// Tell AudioService about new playlist
				if (playerChanging) {
					service.audioService.setPlaylist(service.playlist);
					service.audioService.reset();
				}										
				
        		service.updatePlaybackUi();
                
                
                // Restores the blink when the player is paused on this playlist.
                if (service.audioService != null && service.isPlayingThisPlaylist() && service.audioService.getPlayerState() == PlayerState.Paused) {
                	service.startBlinking();
                }
                
			}            	    	
        
		} else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A load that yields no playlist, for any status, falls back to an expand.
			service.expandPlaylist();
            
        } else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Handled as a load, except that the cache is not written and the refresh progress is
			// hidden even when no playlist is current.
			boolean playerChanging = !(service.audioService == null || (service.audioService.getPlaylist() != null && !service.audioService.getPlaylist().isSameAs(service.playlist)));
			
			// Preserve current repeat mode and play order
			RepeatMode repeatMode = service.getRepeatMode();
			PlayOrder playOrder = service.getPlaylistMode();
			
			Playlist playlist = Audio95490_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null) {               	
				service.playlist = playlist;
				service.playlist.setRepeatMode(repeatMode);
				service.playlist.setPlayOrder(playOrder);
				
				service.updateServicePlaylist(service.playlist);
				service.refreshList(service.getListView());
				
				service.updateModeIcons();
				
				// Tell AudioService about new playlist
				if (playerChanging) {
					service.audioService.setPlaylist(service.playlist);
					service.audioService.reset();
				}										
				
			}            	    	
        
			service.hideRefreshProgress();
            
		} else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// No-op
        
		} else if ("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String strStatus = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (strStatus != null) {
				// Only ERROR_EXPANDING is acted on; a name that is not a PlaylistStatus constant
				// makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
				switch (status) {
					case ERROR_EXPANDING: {
						service.hideRefreshProgress();
						break;
					}
				}
			}						
		}
	}
}
