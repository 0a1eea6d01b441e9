/*
 * Reacts to playlist manager broadcasts for the Audio94039 activity. A loaded or expanded playlist
 * is taken from Audio94039_PlaylistManager.getCurrentPlaylist, given the activity's current repeat
 * mode and play order, shown and synced to the service. A not-loaded result triggers an expand,
 * and an expand error hides the progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94039$PlaylistManagerReceiver extends BroadcastReceiver {
        
        final Audio94039 owner;

        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();

			if("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        	// Decided before owner.playlist is replaced, because isSameAs compares the
	        	// service's playlist with the one the activity showed until now; play stays false
	        	// when there is no service.
	        	boolean play = false;
	        	if(owner.audioService != null) {
	        		Playlist checkPlaylist = owner.audioService.getPlaylist();
	        		if((checkPlaylist == null) || (checkPlaylist.isSameAs(owner.playlist)))
						play = true; // No playlist yet or the same playlist
	        	}
	        		
			  	// Read before the swap so the current repeat and order carry over to the new
			  	// playlist.
			  	RepeatMode repeat = owner.getRepeatMode();
			  	PlayOrder order = owner.getPlayOrder();

				Playlist playlist = Audio94039_PlaylistManager.getCurrentPlaylist();
				if(playlist != null) {
					owner.playlist = playlist;	// Got the new playlist
					owner.playlist.setRepeatMode(repeat);	// Set repeat
					owner.playlist.setPlayOrder(order);	// Set order
					Audio94039.syncServicePlaylist(owner, owner.playlist);	// Set to the service
					Audio94039.refreshList(owner, owner.getListView());
					Audio94039.refreshModeIcons(owner);
					
					// Only the loaded path saves; the expanded path below does not.
					owner.savePlaylist();
				
					// The service is handed the playlist and reset only when it held none or the
					// same one, so a different playlist it holds is left alone.
					if (play == true) {
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.reset();
					}
					
					owner.updateSeekBar();
					
					if(owner.audioService != null) {
						if((owner.isCurrentPlaylistPlaying() == true) && (owner.audioService.getPlayerState() == PlayerState.Paused)) {
							Audio94039.startTimeBlinking(owner);
						}
					}
				}
			}
			else if("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Any not-loaded result, whatever its status, falls back to building the playlist
				// by expanding.
				owner.expandPlaylist();
			}
			else if("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        	boolean play = false;
	        	if(owner.audioService != null) {
	        		Playlist checkPlaylist = owner.audioService.getPlaylist();
	        		if((checkPlaylist == null) || (checkPlaylist.isSameAs(owner.playlist)))
						play = true; // No playlist yet or the same playlist
	        	}
	        		
			  	RepeatMode repeat = owner.getRepeatMode();
			  	PlayOrder order = owner.getPlayOrder();

				Playlist playlist = Audio94039_PlaylistManager.getCurrentPlaylist();
				if(playlist != null) {
					owner.playlist = playlist;	// Got the expanded playlist
					owner.playlist.setRepeatMode(repeat);	// Set repeat
					owner.playlist.setPlayOrder(order);	// Set order
					Audio94039.syncServicePlaylist(owner, owner.playlist);	// Set to the service
					Audio94039.refreshList(owner, owner.getListView());
					Audio94039.refreshModeIcons(owner);
					
					if (play == true) {
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.reset();
					}
				}		

				// Hidden even when no playlist is available.
				owner.hideProgress();
			}
			else if("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to update
			}
			else if("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				if(statusString != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch(status) {
						case ERROR_EXPANDING:
							owner.hideProgress();
							break;
						default:
							break;
					}
				}
			}
		}

		  public Audio94039$PlaylistManagerReceiver(Audio94039 activity) {
			  super();
			  owner = activity;
		  }
    }
