/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, keeps the current repeat mode and play order, and is pushed to the audio
 * service and the list view. A not-loaded result starts expansion, so a stored playlist that is
 * missing or stale is rebuilt. An expansion error hides the progress indicator, and a saved
 * notification needs no action.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	// BroadcastReceiver class that receives playlist loading/saving
	// events broadcast by the playlist manager.
	public class Audio95487$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio95487 activity;

		public Audio95487$PlaylistManagerReceiver(final Audio95487 parent) {
			activity = parent;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced: the service counts as playing
				// this playlist when it has none, or has one that isSameAs the old activity
				// playlist.
				boolean wasPlayingSound = (activity.audioService != null) 
						&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
				// Modes are read from the activity before the swap and applied to the new
				// playlist, so loading does not reset them.
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlayOrder playlistMode = activity.getPlaylistMode();
				final Playlist loadedPlaylist = Audio95487_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {	
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.bindListAdapter(activity.getListView());
					activity.updateModeIndicators();
					// Only the loaded branch saves the playlist from the activity; the expanded
					// branch below does not.
					activity.savePlaylist();
					
					if (wasPlayingSound) {
						// Start playing the new playlist.
						activity.audioService.setPlaylist(activity.playlist);
						// Reset after setPlaylist so the service starts over on the new playlist.
						activity.audioService.reset();
					}
					
					activity.updateSeekBar();
					
					if (activity.audioService != null
							&& activity.isPlayingPlaylist()
							&& activity.audioService.getPlayerState() == PlayerState.Paused) {
						activity.startBlinking();
					}
					activity.refreshCacheStatus();
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean wasPlayingSound = (activity.audioService != null) 
						&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlayOrder playlistMode = activity.getPlaylistMode();
				final Playlist loadedPlaylist = Audio95487_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {	
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.bindListAdapter(activity.getListView());
					activity.updateModeIndicators();
									
					if (wasPlayingSound) {
						// Start playing the new playlist.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
					
					activity.refreshCacheStatus();
				}
				// Runs whether or not a playlist was returned, ending the progress shown during
				// expansion.
				activity.hideProgressIndicator();
			} else if("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// Only ERROR_EXPANDING is handled; errors with any other status leave the
					// activity unchanged.
					final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch(status) {
					case ERROR_EXPANDING:
						activity.hideProgressIndicator();
						break;
					default:
						break;
					}
				}
			}
		}
	}
