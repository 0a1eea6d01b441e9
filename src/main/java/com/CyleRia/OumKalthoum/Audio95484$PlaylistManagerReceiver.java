package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents broadcast by Audio95484_PlaylistManager.
 *
 */
public class Audio95484$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95484 activity;

	/**
	 * Instantiates a BroadcastReceiver for the Activity.
	 * @param activity
	 */
	public Audio95484$PlaylistManagerReceiver(final Audio95484 activity) {
		
		super();
		this.activity = activity;
	}
	/**
	 * Handles broadcasts from the Playlist Manager.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
    	Playlist playlist;
    	PlaylistStatus status;
    	boolean update = false;
    	RepeatMode repeatMode = null;
    	PlayOrder shuffleMode = null;
    	
    	// Matches Audio95484 action strings; a broadcast only arrives here if the sender uses the
    	// same prefix.
    	if ("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// The Playlist Manager has completed loading a Playlist.
    		
    		// If the AudioService has this playlist in its queue, set a flag 
    		// so it will be updated with the new copy.
    		if (this.activity.audioService != null) {
    			// An empty player queue is updated too, so a newly loaded playlist is playable at
    			// once.
    			if (this.activity.audioService.getPlaylist() == null 
    					|| this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
    				update = true;
    			}
    		}
    		// Save shuffle and repeat mode so they can be reapplied to any new playlist.
    		repeatMode = this.activity.getRepeatMode();
    		shuffleMode = this.activity.getShuffleMode();
    		
    		// Start using the playlist.
			playlist = Audio95484_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(shuffleMode);
				this.activity.updateServicePlaylist(this.activity.playlist);
				this.activity.bindListAdapter(this.activity.getListView());
				activity.updateIndicators();
				// Save the new playlist.
				this.activity.savePlaylist();
				
				// Update the AudioService if necessary.
				if (update) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reset();
				}
				// Update the UI.
				this.activity.updateSeekBar();
				if (this.activity.audioService != null && this.activity.isPlayingPlaylist() 
						&& this.activity.audioService.getPlayerState() == PlayerState.Paused) {
					this.activity.startPositionUpdates();
				}
			}
    	} else if ("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// The playlist could not be loaded, so expand it instead.
    		this.activity.expandPlaylist();
    	} else if ("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// If the AudioService has this playlist in its queue, set a flag 
    		// so it will be updated with the new copy.
    		if (this.activity.audioService != null) {
    			if (this.activity.audioService.getPlaylist() == null 
    					|| this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
    				update = true;
    			}
    		}
    		// Save shuffle and repeat mode so they can be reapplied to any new playlist.
    		repeatMode = this.activity.getRepeatMode();
    		shuffleMode = this.activity.getShuffleMode();
    		
    		// Start using the playlist.
			playlist = Audio95484_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(shuffleMode);
				this.activity.updateServicePlaylist(this.activity.playlist);
				this.activity.bindListAdapter(this.activity.getListView());
				this.activity.updateIndicators();
				
				// Update the AudioService if necessary.
				if (update) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reset();
				}
				
			}
			// Stop the progress indicator if it was running.
			this.activity.hideRefreshProgress();
		} else if ("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// No need to do anything.
		} else if ("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Take action on an error.
			String sStatus = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			
			if (sStatus != null) {
				// valueOf throws if the status string does not name a PlaylistStatus constant.
				status = PlaylistStatus.valueOf(sStatus);
				
				switch (status) {
				case ERROR_EXPANDING:
					// Hide the progress indicator.
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
	    		}
			}
    	}
	}
}
