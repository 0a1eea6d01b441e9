/*
 * Handles playlist-manager broadcasts for an Audio95421 activity, matched on the intent's action
 * string. For a loaded or expanded playlist, it takes the manager's current playlist, applies the
 * activity's repeat mode and play order, passes it to the playback service and refreshes the list.
 * A not-loaded result starts expansion, and an error whose status is ERROR_EXPANDING hides the
 * expansion progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * Handles Audio95421_PlaylistManager broadcasts
     */
    public class Audio95421$PlaylistManagerReceiver extends BroadcastReceiver {
    	final Audio95421 activity;
    	
    	public Audio95421$PlaylistManagerReceiver(Audio95421 activity) {
    		super();
        	this.activity = activity;
        }
    	
		@Override
		public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if ("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before localPlaylist is replaced. Autoplay holds when a service is
				// bound and either has no playlist or has one that isSameAs the activity's
				// previous local playlist, so the service is not switched away from a different
				// playlist.
				boolean autoplay = (activity.audioService!=null && (activity.audioService.getPlaylist()==null || activity.audioService.getPlaylist().isSameAs(activity.localPlaylist)));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();
				// The playlist is read from the manager's static field, not from the intent; if it
				// is null, the activity is left unchanged.
				Playlist loadedPlaylist = Audio95421_PlaylistManager.getCurrentPlaylist();
			    if (loadedPlaylist != null) { 
					activity.localPlaylist = loadedPlaylist;
					activity.localPlaylist.setRepeatMode(repeatMode);
					activity.localPlaylist.setPlayOrder(playOrder);
					activity.updateServicePlaylist(activity.localPlaylist);
					activity.refreshList(activity.getListView());
					activity.updateModeIndicators();
					activity.savePlaylist();
					if (autoplay) {
						activity.audioService.setPlaylist(activity.localPlaylist);
						activity.audioService.reset();
					}
					activity.refreshPlaybackState();
					
					if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getPlayerState()==PlayerState.Paused) {
						activity.startBlinkingTime();
					}

			        
			    }
	    	}
	    	else if ("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    		// The status extra is ignored, so a stale, missing or unreadable cache all lead to
	    		// expansion.
	    		activity.expandPlaylist();
	    	}
	    	else if ("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean autoplay = (activity.audioService!=null && (activity.audioService.getPlaylist()==null || activity.audioService.getPlaylist().isSameAs(activity.localPlaylist)));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio95421_PlaylistManager.getCurrentPlaylist();
			    if (loadedPlaylist != null) { 
					activity.localPlaylist = loadedPlaylist;
					activity.localPlaylist.setRepeatMode(repeatMode);
					activity.localPlaylist.setPlayOrder(playOrder);
					activity.updateServicePlaylist(activity.localPlaylist);
					activity.refreshList(activity.getListView());
					activity.updateModeIndicators();
					if (autoplay) {
						activity.audioService.setPlaylist(activity.localPlaylist);
						activity.audioService.reset();
					}
			    }
				// Runs even when no playlist is found, so the progress indicator is cleared after
				// every expanded broadcast.
				activity.hideExpandingProgress();

	    	}
	    	else if ("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    	}
	    	else if ("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.ERROR".equals(action)) {
	    		// parse Intent Extras
	    		String playlistStatus = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
	    		if (playlistStatus != null) {
	    			// valueOf throws IllegalArgumentException on a name that PlaylistStatus does
	    			// not define.
	    			PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
	    			switch (status) {
	    			case ERROR_EXPANDING:
	    				activity.hideExpandingProgress();
	    				break;
	    			default:
	    				break;
	    			}
	    		}
	    	}
		} // public void onReceive(Context context, Intent intent)
    	
    }
