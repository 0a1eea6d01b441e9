/*
 * Applies playlist manager results to the owner's playlist and list. A loaded or expanded playlist
 * is fetched from the static Audio94045_PlaylistManager.getCurrentPlaylist, given the owner's
 * current repeat mode and play order, and pushed to the view and the service. A failed load starts
 * an expansion, and an expansion error hides the progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94045$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio94045 owner;

	public Audio94045$PlaylistManagerReceiver(Audio94045 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before owner.playlist is replaced, because it compares the service's
			// playlist with the old one; a service with no playlist also counts as playing.
			boolean wasPlaying = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist));
			// Modes are read before the swap and reapplied so the new playlist keeps the owner's
			// current settings.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playlistMode = owner.getPlaylistMode();
			final Playlist playlistLoaded = Audio94045_PlaylistManager.getCurrentPlaylist();
			
			if (playlistLoaded != null) {
				owner.playlist = playlistLoaded;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playlistMode);
				owner.setServicePlaylist(owner.playlist);
				owner.updateListAdapter(owner.getListView());
				owner.updateModeIndicators();
				// Only the load path saves through owner.savePlaylist; the expand path does not.
				owner.savePlaylist();

				// Only then is the service handed the new playlist and reset.
				if (wasPlaying)
				{
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.reset();
				}
				
				owner.updateSeekBar();
				if (owner.audioService != null && owner.isPlayingPlaylist() && owner.audioService.getPlayerState() == PlayerState.Paused) {
					owner.startProgressTicker();
				}
			}
		} else if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			owner.expandPlaylist();
		} else if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist));
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playlistMode = owner.getPlaylistMode();
			final Playlist playlistExpanded = Audio94045_PlaylistManager.getCurrentPlaylist();
			
			if (playlistExpanded != null) {
				owner.playlist = playlistExpanded;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playlistMode);
				owner.setServicePlaylist(owner.playlist);
				owner.updateListAdapter(owner.getListView());
				owner.updateModeIndicators();
	          
				if (wasPlaying)
				{
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.reset();
				}

			}
			// Runs even when no playlist came back, so the indicator is hidden on every
			// PLAYLIST_EXPANDED broadcast.
			owner.hideProgress();
		} else if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				switch (PlaylistStatus.valueOf(status)) {
					case ERROR_EXPANDING:
						owner.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	} // public void onReceive(Context context, Intent intent)
}
