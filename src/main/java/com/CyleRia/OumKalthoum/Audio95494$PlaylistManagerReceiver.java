package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95494$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95494 activity;

	public Audio95494$PlaylistManagerReceiver(Audio95494 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final boolean restartPlayer;
		RepeatMode rMode;
		PlaylistMode pMode;
		Playlist tempPlaylist;
		if ("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Hand the new playlist to the player only if it was still using the old one
			restartPlayer = ((this.activity.audioService != null) && ((this.activity.audioService
					.getPlaylist() == null) || (this.activity.audioService.getPlaylist().matches(this.activity.playlist))));
			rMode = this.activity.getRepeatMode();
			pMode = this.activity.getPlaylistMode();
			tempPlaylist = Audio95494_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				this.activity.playlist = tempPlaylist;
				this.activity.playlist.setRepeatMode(rMode);
				this.activity.playlist.setPlaylistMode(pMode);
				Audio95494.access$3800(this.activity, this.activity.playlist);
				Audio95494.access$3100(this.activity, this.activity.getListView());
				Audio95494.access$7100(this.activity);
				this.activity.onPlaylistLoaded();
				// The restart reuses the check made before the swap; a player running some other
				// playlist is left alone.
				if (restartPlayer) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.restart();
				}
				Audio95494.access$3300();
				this.activity.refreshPlayingState();
				Audio95494.access$4000();
				if ((this.activity.audioService != null) && (this.activity.isServiceBound())
						&& (this.activity.audioService.getState() == PlayerState.Paused))
					Audio95494.access$6800(this.activity);
				Audio95494.access$4800();
			}
		} else if ("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			this.activity.onPlaylistNotLoaded();
		} else if ("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same order as for a load: the check must come before the playlist is replaced.
			restartPlayer = ((this.activity.audioService != null) && ((this.activity.audioService
					.getPlaylist() == null) || (this.activity.audioService.getPlaylist().matches(this.activity.playlist))));
			rMode = this.activity.getRepeatMode();
			pMode = this.activity.getPlaylistMode();
			tempPlaylist = Audio95494_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				this.activity.playlist = tempPlaylist;
				this.activity.playlist.setRepeatMode(rMode);
				this.activity.playlist.setPlaylistMode(pMode);
				Audio95494.access$3800(this.activity, this.activity.playlist);
				Audio95494.access$3100(this.activity, this.activity.getListView());
				Audio95494.access$7100(this.activity);
				if (restartPlayer) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.restart();
				}
				Audio95494.access$4800();
			}
			// Runs even when no current playlist is available, so the expand step always finishes.
			this.activity.onExpandFinished();
		} else if ("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = intent
					.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a status name that PlaylistStatus does not define; only
				// ERROR_EXPANDING is acted on.
				switch (PlaylistStatus.valueOf(status)) {
				case ERROR_EXPANDING:
					this.activity.onExpandFinished();
					break;
				default:
					break;
				}
			}
		}
	}
}
