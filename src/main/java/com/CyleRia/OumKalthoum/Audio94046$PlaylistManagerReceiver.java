/*
 * Reacts to playlist manager broadcasts for Audio94046. A loaded or expanded playlist is taken
 * from Audio94046_PlaylistManager.getCurrentPlaylist, given the screen's repeat and shuffle
 * settings, and shown. A playlist that was not loaded triggers an expansion, and an expansion
 * error hides the refresh progress. Loaded playlists are also saved through the activity; expanded
 * ones are not.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94046$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio94046 activity;
	
	public Audio94046$PlaylistManagerReceiver(Audio94046 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the new playlist to the service only if it still plays the old one
			boolean updateService 
				= !(activity.audioService == null 
				   || (activity.audioService.getPlaylist() != null
				   && !activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			
			// The screen's repeat and shuffle choices are read first and copied onto the new
			// playlist, so a reload keeps them.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getShuffleMode();
			
			final Playlist newPlaylist 
				= Audio94046_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.updateServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				activity.updateIndicators();
				
				activity.savePlaylist();
				
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
					
				activity.updateSeekBar();
				// A paused player blinks its time.
				if (activity.audioService != null 
						&& activity.isServicePlayingPlaylist()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.startBlinking();
				}
				
			}
		}
		else if ("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is rebuilt by asking the activity to expand one.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Hand the new playlist to the service only if it still plays the old one
			boolean updateService 
				= !(activity.audioService == null 
				   || (activity.audioService.getPlaylist() != null
				   && !activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getShuffleMode();
			
			final Playlist newPlaylist 
				= Audio94046_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.updateServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				activity.updateIndicators();
				
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				
			}
			// Runs even when no playlist was published, so the refresh progress is hidden after
			// every EXPANDED broadcast.
			activity.hideRefreshProgress();
		}
		else if ("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusName 
				= intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Only ERROR_EXPANDING has a handler and other statuses are ignored; a STATUS name
				// that matches no constant makes valueOf throw.
				PlaylistStatus status 
					= PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
				}
			}
		}
	}
}
