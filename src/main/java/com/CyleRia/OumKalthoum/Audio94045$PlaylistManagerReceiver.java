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
			// The service counts as showing this playlist when it has none or has the same one;
			// only then is the new list passed on to it.
			boolean wasPlaying = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist));
			// Repeat mode and play order are read before the swap so the user's current choices
			// carry over onto the new playlist.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playlistMode = owner.getPlaylistMode();
			final Playlist playlistLoaded = Audio94045_PlaylistManager.getCurrentPlaylist();
			
			if (playlistLoaded != null) {
				owner.playlist = playlistLoaded;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playlistMode);
				Audio94045.access$3800(owner, owner.playlist);
				Audio94045.access$3100(owner, owner.getListView());
				Audio94045.access$7100(owner);
				owner.savePlaylist();

				if (wasPlaying)
				{
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refreshPlaylist();
				}
				
				owner.updateDuration();
				owner.updateSeekBar();
				Audio94045.access$4000();
				if (owner.audioService != null && owner.isPlayingPlaylist() && owner.audioService.getState() == PlayerState.Paused) {
					Audio94045.access$6800(owner);
				}
				Audio94045.access$4800();
			}
		} else if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A LOAD that fails for any reason falls back to building the playlist by expansion.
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
				Audio94045.access$3800(owner, owner.playlist);
				Audio94045.access$3100(owner, owner.getListView());
				Audio94045.access$7100(owner);
	          
				if (wasPlaying)
				{
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refreshPlaylist();
				}

				Audio94045.access$4800();
			}
			// The progress display is hidden even when no expanded playlist was found.
			owner.hideProgress();
		} else if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Only an expansion error affects this screen; other error statuses are ignored.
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
