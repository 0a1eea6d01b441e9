package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio95414$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio95414 audio ;

		public Audio95414$PlaylistManagerReceiver(Audio95414 audio) {
			super();
			this.audio = audio ;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// These actions name Audio95414, as Audio95414_PlaylistManager sends them.
			if ("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Get the latest tracks from the current extended playlist
				// and set everything up accordingly.

				boolean updatePlaylist = true ;
				// A service with no playlist yet is still given the new one; only a different
				// playlist in the service blocks the update.
				if ((audio.audioService == null) || (((audio.audioService.getPlaylist() != null) && (!audio.audioService.getPlaylist().isSameAs(audio.playlist))))) {
					// Only hand the new playlist to the audio service if it
					// is playing this playlist.
					updatePlaylist = false ;
				}

				// Preserve the user's existing repeat and playlist modes, then
				// update the extended playlist with the newly loaded one
				// and restore these values.
				RepeatMode repeatMode = audio.getRepeatMode() ;
				PlayOrder playlistMode = audio.getPlaylistMode() ;

				Playlist loadedPlaylist = Audio95414_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					audio.playlist = loadedPlaylist ;
					audio.playlist.setRepeatMode(repeatMode) ;
					audio.playlist.setPlayOrder(playlistMode) ;
					Audio95414.syncServicePlaylist(audio, audio.playlist);
					audio.bindListAdapter(audio.getListView());
					Audio95414.refreshModeIndicators(audio) ;
					// Only the load path saves here; expansion saves through the manager's
					// SAVE_AFTER_EXPANDING.
					audio.savePlaylist();
					if (updatePlaylist) {
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.reset();
					}
					audio.refreshSeekBar();

					if ((audio.audioService != null) && (audio.isPlayingCurrentPlaylist()) && (audio.audioService.getPlayerState() == PlayerState.Paused)) {
						Audio95414.startTimeBlink(audio) ;
					}
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A playlist that was stale, missing or unreadable is rebuilt by expansion.
				audio.expandPlaylist();
			} else if ("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean updatePlaylist = true ;
				if ((audio.audioService == null) || (((audio.audioService.getPlaylist() != null) && (!audio.audioService.getPlaylist().isSameAs(audio.playlist))))) {
					// Only hand the new playlist to the audio service if it
					// is playing this playlist.
					updatePlaylist = false ;
				}

				// Preserve the user's existing repeat and playlist modes, then
				// update the extended playlist with the newly expanded one
				// and restore these values.
				RepeatMode repeatMode = audio.getRepeatMode() ;
				PlayOrder playlistMode = audio.getPlaylistMode() ;

				Playlist loadedPlaylist = Audio95414_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					audio.playlist = loadedPlaylist ;
					audio.playlist.setRepeatMode(repeatMode) ;
					audio.playlist.setPlayOrder(playlistMode) ;
					Audio95414.syncServicePlaylist(audio, audio.playlist);
					audio.bindListAdapter(audio.getListView());
					Audio95414.refreshModeIndicators(audio) ;
					if (updatePlaylist) {
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.reset();
					}
				}

				// Runs even when no current playlist exists, so the progress indicator is never
				// left showing.
				audio.hideProgressAction() ;
			} else if ("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS") ;
				if (statusName != null) {
					// valueOf throws if the sender's status names do not match PlaylistStatus.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							audio.hideProgressAction() ;
							break;
						default:
							break;
					}
				}
			}
		}
	}
