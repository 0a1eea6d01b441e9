/*
 * Applies playlist-manager broadcasts to the Audio95418 screen. A loaded or expanded playlist,
 * fetched from Audio95418_PlaylistManager, replaces the screen's playlist while keeping the
 * screen's repeat mode and play order. It is then synced and shown, and it goes to the player only
 * if the player had no playlist or the same one. A not-loaded result asks the screen to expand
 * instead, and only an ERROR_EXPANDING error hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95418$PlaylistManagerReceiver extends BroadcastReceiver {

	public Audio95418$PlaylistManagerReceiver(Audio95418 audio) {
		super();
		this.audio = audio;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			/*
			 * only hand the new playlist to the player if the player has
			 * no playlist or the same one */
			boolean needsToUpdatePlayer =
				(audio.audioService != null)
					&& (audio.audioService.getPlaylist() == null
						|| audio.audioService.getPlaylist().isSameAs(audio.playlist));
			
			// Read before the replacement so the screen's current modes carry over to the new
			// playlist.
			final RepeatMode repeatMode = audio.getRepeatMode();
			final PlayOrder playOrder = audio.getPlaylistMode();
			
			Playlist newPlaylist =
				Audio95418_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				audio.syncServicePlaylist(audio.playlist);
				audio.populatePlaylistView(audio.getListView());
				audio.updateIndicators();
				// Only the loaded path saves the playlist; the expanded path below does not.
				audio.savePlaylist();
				
				if (needsToUpdatePlayer) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.reset();
				}
				
				audio.updateSeekBar();
				
				if (audio.audioService != null) {
					if (audio.isPlayingPlaylist()) {
						// The playback checker is restarted only when this playlist is playing and
						// the player is Paused.
						if (audio.audioService.getPlayerState() == PlayerState.Paused) {
							audio.startPlaybackChecker();
						}
					}
				}
			}
		} else if ("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
			.equals(action)) {
			audio.expandPlaylist();
		} else if ("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
			.equals(action)) {
			/*
			 * only hand the new playlist to the player if the player has
			 * no playlist or the same one */
			boolean needsToUpdatePlayer =
				(audio.audioService != null)
					&& (audio.audioService.getPlaylist() == null
						|| audio.audioService.getPlaylist().isSameAs(audio.playlist));
			
			final RepeatMode repeatMode = audio.getRepeatMode();
			final PlayOrder playOrder = audio.getPlaylistMode();
			
			Playlist newPlaylist =
				Audio95418_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				audio.syncServicePlaylist(audio.playlist);
				audio.populatePlaylistView(audio.getListView());
				audio.updateIndicators();
				
				if (needsToUpdatePlayer) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.reset();
				}
			}
			// Runs even when no playlist is available, so the refresh indicator is hidden either
			// way.
			audio.hideRefreshProgress();
		} else if ("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status =
				intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Other statuses are ignored; a status string that is not a PlaylistStatus name
				// makes valueOf throw.
				switch (PlaylistStatus.valueOf(status)) {
				case ERROR_EXPANDING:
					audio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

	final com.CyleRia.OumKalthoum.Audio95418 audio;
}
