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
	        	// Playback starts only when the service has no playlist or holds the same one as
	        	// the activity, so a different playlist already playing is left alone. This is
	        	// checked before owner.playlist is replaced, so the comparison is against the
	        	// previous playlist.
	        	boolean play = false;
	        	if(owner.audioService != null) {
	        		Playlist checkPlaylist = owner.audioService.getPlaylist();
	        		if((checkPlaylist == null) || (checkPlaylist.isSameAs(owner.playlist)))
						play = true; // No playlist yet or the same playlist
	        	}
	        		
			  	// The activity's repeat mode and play order overwrite those of the loaded
			  	// playlist.
			  	RepeatMode repeat = owner.getRepeatMode();
			  	PlayOrder order = owner.getPlayOrder();

				Playlist playlist = Audio94039_PlaylistManager.getCurrentPlaylist();
				if(playlist != null) {
					owner.playlist = playlist;	// Got the new playlist
					owner.playlist.setRepeatMode(repeat);	// Set repeat
					owner.playlist.setPlayOrder(order);	// Set order
					owner.setPlaylistAdapter(owner.playlist);	// Set to the adapter
					owner.identifyEqualizerTrack(owner.getListView());
					owner.updateListSelection();
					
					owner.onPlaylistLoaded();
				
					if (play == true) {
						// play is true only when audioService was non-null above.
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.play();
					}
					
					Audio94039.refreshPlayerState();
					owner.refreshNowPlaying();
					Audio94039.refreshSeekState();
					
					if(owner.audioService != null) {
						if((owner.isActivityVisible() == true) && (owner.audioService.getState() == PlayerState.Paused)) {
							owner.showPaused();
						}
					}

					Audio94039.refreshCacheState();
				}
			}
			else if("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				owner.onPlaylistNotLoaded();
			}
			else if("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        	// Same rule as for a loaded playlist: play only if the service has no playlist or
	        	// the same one.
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
					owner.setPlaylistAdapter(owner.playlist);	// Set to the adapter
					owner.identifyEqualizerTrack(owner.getListView());
					owner.updateListSelection();
					
					if (play == true) {
						owner.audioService.setPlaylist(owner.playlist);
						owner.audioService.play();
					}
					
					Audio94039.refreshCacheState();
				}		

				// Called even when no playlist is available, so the expanding state in the UI
				// always ends.
				owner.onExpandingFinished();
			}
			else if("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to update
			}
			else if("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				if(statusString != null) {
					// valueOf throws on an unknown status name. Only ERROR_EXPANDING ends the
					// expanding state; other errors leave the UI as it is.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch(status) {
						case ERROR_EXPANDING:
							owner.onExpandingFinished();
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
