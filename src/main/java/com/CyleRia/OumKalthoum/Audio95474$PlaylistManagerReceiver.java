/*
 * Applies playlist manager broadcasts to an Audio95474 screen. When a playlist is loaded or
 * expanded, it takes the manager's playlist, keeps the screen's current repeat mode and play order
 * on it, syncs it and redraws the list. It hands the playlist to the audio service only if the
 * service had no playlist or the screen's old one. A playlist that is not loaded triggers an
 * expansion, and an expand error hides the progress display.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95474$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio95474 player;
				
		public Audio95474$PlaylistManagerReceiver(Audio95474 _player) {
			this.player = _player;
		}
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean updateService = false;
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before player.playlist is replaced, because the comparison must use the
				// old playlist.
				if (player.audioService != null && (player.audioService.getPlaylist() == null || player.audioService.getPlaylist().isSameAs(player.playlist))) updateService = true;
				// Read before the swap, so the user's repeat and order settings carry over to the
				// incoming playlist.
				RepeatMode repeatMode = player.getRepeatMode();
				PlayOrder playlistMode = player.getPlaylistMode();
				Playlist loadedPlaylist = Audio95474_PlaylistManager.getPlaylist();
				if (loadedPlaylist != null) {
					player.playlist = loadedPlaylist;
					player.playlist.setRepeatMode(repeatMode);
					player.playlist.setPlayOrder(playlistMode);
					player.syncServicePlaylist(player.playlist);
					player.populateList(player.getListView());
					player.updateModeIndicators();
					// Unlike the expanded branch, a loaded playlist is saved here and the controls
					// and paused blink are refreshed.
					player.savePlaylist();
					if (updateService) {
						player.audioService.setPlaylist(player.playlist);
						player.audioService.reset();
					}
					player.updateControls();
				    if (player.audioService != null && player.isPlayingThisPlaylist() && player.audioService.getPlayerState() == PlayerState.Paused) {
						// blink the time while paused
						player.startTimeBlink();
				    }
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A stale, missing or failed load is handled by rebuilding the playlist through an
				// expansion.
				player.expandPlaylist();
			} else if ("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if (player.audioService != null && (player.audioService.getPlaylist() == null || player.audioService.getPlaylist().isSameAs(player.playlist))) updateService = true;
				RepeatMode repeatMode = player.getRepeatMode();
				PlayOrder playlistMode = player.getPlaylistMode();
				Playlist sourcePlaylist = Audio95474_PlaylistManager.getPlaylist();
				if (sourcePlaylist != null) {
					player.playlist = sourcePlaylist;
					player.playlist.setRepeatMode(repeatMode);
					player.playlist.setPlayOrder(playlistMode);
					player.syncServicePlaylist(player.playlist);
					player.populateList(player.getListView());
					player.updateModeIndicators();
					if (updateService) {
						player.audioService.setPlaylist(player.playlist);
						player.audioService.reset();
					}
				}
				// Runs whether or not a playlist was available, so the progress display always
				// ends after an expansion.
				player.hideProgress();
			} else if ("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			} else if ("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws for a name that is not a PlaylistStatus constant; only
					// ERROR_EXPANDING has handling.
					PlaylistStatus _status = PlaylistStatus.valueOf(statusName);
					switch (_status) {
					case ERROR_EXPANDING:
						player.hideProgress();
						break;
					default:
						break;
					}
				}
				
			}
		}

		
	}
