package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Playlist broadcasts receiver
	public class Audio94056$PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Audio94056 fragment;
		
		public Audio94056$PlaylistManagerReceiver(Audio94056 fragment) {
			this.fragment = fragment;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				
				RepeatMode repeatMode;
				PlayOrder playOrder;
				// This must be computed before fragment.playlist is replaced, because it compares
				// the service's playlist with the old one.
				boolean playTracks = 
					(fragment.audioService != null
						&& (fragment.audioService.getPlaylist() == null 
							|| fragment.audioService.getPlaylist().isSameAs(fragment.playlist)));
				// Store the playlist's parameters set by the user
				repeatMode = fragment.getRepeatMode();
				playOrder = fragment.getPlaylistMode();
				// Get the playlist stored by PlaylistManager
				Playlist playlist = Audio94056_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					// Load it into the fragment's instance variable
					fragment.playlist = playlist;
					// Set the playlist's parameters as specified by the user
					fragment.playlist.setRepeatMode(repeatMode);
					fragment.playlist.setPlayOrder(playOrder);
					// Setup the ListAdapter with the new playlist
					fragment.syncServicePlaylist(fragment.playlist);
					fragment.bindListAdapter(fragment.getListView());
					// Reset the list position for the UI
					fragment.updateModeIndicators();
					// Save the playlist
					fragment.savePlaylist();
					// If service is currently playing the loaded playlist,
					// play items in future (if there are any)
					if (playTracks) {
						fragment.audioService.setPlaylist(fragment.playlist);
						fragment.audioService.reset();
					}
					// Refresh buttons
					fragment.refreshSeekBar();
					// Refresh Seekbar
					fragment.refreshSeekBar();
					// Show the paused state if playback is paused
					if (fragment.audioService != null 
						&& fragment.isPlayingPlaylistItem()
						&& fragment.audioService.getPlayerState() == PlayerState.Paused) {
						fragment.startBlinking();
					}
				}
			} else if ("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Try to expand the locally available version
				fragment.expandPlaylist();
			} else if ("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				
				
				RepeatMode repeatMode;
				PlayOrder playOrder;
				boolean playTracks = 
					(fragment.audioService != null
						&& (fragment.audioService.getPlaylist() == null 
							|| fragment.audioService.getPlaylist().isSameAs(fragment.playlist)));
				// Store the playlist's parameters set by the user
				repeatMode = fragment.getRepeatMode();
				playOrder = fragment.getPlaylistMode();
				// Get the playlist stored by PlaylistManager
				Playlist playlist = Audio94056_PlaylistManager.getCurrentPlaylist();
				// A null playlist still reaches hideProgressIndicator below, so the indicator
				// never stays on.
				if (playlist != null) {
					// Load it into the fragment's instance variable
					fragment.playlist = playlist;
					// Set the playlist's parameters as specified by the user
					fragment.playlist.setRepeatMode(repeatMode);
					fragment.playlist.setPlayOrder(playOrder);
					// Setup the ListAdapter with the new playlist
					fragment.syncServicePlaylist(fragment.playlist);
					fragment.bindListAdapter(fragment.getListView());
					// Reset the list position for the UI
					fragment.updateModeIndicators();
					// If service is currently playing the loaded playlist,
					// play items in future (if there are any)
					if (playTracks) {
						fragment.audioService.setPlaylist(fragment.playlist);
						fragment.audioService.reset();
					}
				}
				// Hide the progress indicator (if visible)
				fragment.hideProgressIndicator();
			} else if ("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			} else if ("com.CyleRia.OumKalthoum.Audio94056.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws if STATUS holds a name that is not a PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					// Only a failed expand needs UI cleanup, because it is the only operation that
					// shows the progress indicator.
					case ERROR_EXPANDING:
						fragment.hideProgressIndicator();
						break;
					default:
						break;
					}
				}
			}
		}
	}
