/*
 * Applies playlist manager broadcasts to the owner. After a load or expansion it adopts the
 * manager's current playlist, keeps the owner's repeat and shuffle settings, and refreshes the
 * service, list and mode indicators. If the audio service had no playlist or the same one, it gets
 * the new playlist and is reset. A not-loaded broadcast starts an expansion, and an expansion
 * error hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95499$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio95499 owner;

	public Audio95499$PlaylistManagerReceiver(Audio95499 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before owner.playlist is replaced, so it compares the service's playlist
			// with the old one.
			boolean isPlaylistQueued = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist));
			// Read before replacement so the new playlist takes the user's current settings rather
			// than those it was loaded with.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playOrder = owner.getShuffleMode();
			Playlist _playlist = Audio95499_PlaylistManager.getCurrentPlaylist();
			if (_playlist != null) {
				owner.playlist = _playlist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playOrder);
				owner.updateServicePlaylist(owner.playlist);
				owner.updateListAdapter(owner.getListView());
				owner.updateModeIndicators();
				// Only the loaded path saves here; the expanded path below does not.
				owner.savePlaylist();
				if (isPlaylistQueued) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.reset();
				}
				owner.updateSeekBar();
				if (owner.audioService != null && owner.isPlayingPlaylist()) {
					if (owner.audioService.getPlayerState() == PlayerState.Paused)
						owner.startTimeBlink();
				}
			}
		} else if ("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Falls back to building the playlist when none could be loaded.
			owner.expandPlaylist();
		} else if ("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaylistQueued = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist));
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playOrder = owner.getShuffleMode();
			Playlist _playlist = Audio95499_PlaylistManager.getCurrentPlaylist();
			if (_playlist != null) {
				owner.playlist = _playlist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playOrder);
				owner.updateServicePlaylist(owner.playlist);
				owner.updateListAdapter(owner.getListView());
				owner.updateModeIndicators();
				if (isPlaylistQueued) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.reset();
				}
			}
			// Hides the progress even when no playlist came back.
			owner.hideRefreshProgress();
		} else if ("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch(status) {
					case ERROR_EXPANDING:
						owner.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
