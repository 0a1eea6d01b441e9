package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Fetches binder every time service connects.
 */

final class PlaybackServiceConnection4 implements ServiceConnection {
	
	final Audio94045 activity;
	
	PlaybackServiceConnection4(Audio94045 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		// Casts assume the binder is a ServiceBinder wrapping an AudioService.
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		
		// When paused, the updater runs once to show the held position.
		if (activity.audioService.getPlayerState() == PlayerState.Paused) {
			activity.startProgressTicker();
		}
		
		// See if we need to load a playlist from the playback service or master activity
		
		if ((activity.playlist != null) && (activity.audioService != null)) {
			Playlist				servicePlaylist = activity.audioService.getPlaylist();
			
			// A service playlist is adopted only if it holds the same tracks. Otherwise the
			// service keeps its own and this one is not pushed.
			if ((servicePlaylist != null) &&
				(servicePlaylist.size() != 0)) {
				if (activity.playlist.isSameAs(servicePlaylist)) {
					// Update the UI with the track we're currently playing
					
					activity.playlist = servicePlaylist;
					activity.audioService.reset();
					activity.audioService.setAutoPlay(false);
					
					PlaylistAdapter			adapter = (PlaylistAdapter) activity.getListAdapter();
					
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// Send track info to audio service
				
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reset();
				activity.audioService.setAutoPlay(false);
			}
			
			// Saved state and the initial track are applied only on the first load, after the
			// service has a playlist.
			if (activity.firstLoad) {
				// Restore placed playlist state if available
				
				activity.playTrack(0);
				
				// Check for initial track
				
				activity.firstLoad = false;
			}
		}
		
		// Dismiss the loading dialog
		
		activity.updateModeIndicators();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
