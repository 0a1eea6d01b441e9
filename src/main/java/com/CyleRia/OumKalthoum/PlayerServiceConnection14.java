package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection14 implements ServiceConnection {
	
	final Audio95419 player;
	
	PlayerServiceConnection14(final Audio95419 activity) {
		this.player = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder binder) {
		// Assumes the binder is a ServiceBinder that holds an AudioService; any other binder fails
		// on the cast.
		final AudioService theService = (AudioService) ((ServiceBinder) binder)
				.getService();
		this.player.audioService = theService;
		this.player.serviceBound = true;
		// The seek bar is updated as soon as the service is known, before the playlists are
		// reconciled.
		this.player.updateSeekBar();
		
		// Only the paused state starts the blink here.
		if (this.player.audioService.getPlayerState() == PlayerState.Paused) {
			this.player.startTicker();
		}
		if ((this.player.playlist != null) && (this.player.audioService != null)) {
			final Playlist playlist = this.player.audioService.getPlaylist();
			
			/*
			 * If service has no playlist, set it from activity
			 * Otherwise, if service playlist is the same as activity
			 * playlist, replace activity playlist with service
			 * playlist and update list view
			 */
			if ((playlist == null) || (playlist.size() == 0)) {
				this.player.audioService.setPlaylist(this.player.playlist);
				this.player.audioService.reset();
				this.player.audioService.setAutoPlay(false);
			} else if (this.player.playlist.isSameAs(playlist)) {
				this.player.playlist = playlist;
				// The service playlist is reset and kept from auto-playing in both branches.
				this.player.audioService.reset();
				this.player.audioService.setAutoPlay(false);
				final PlaylistAdapter listAdapter = ((PlaylistAdapter) this.player
						.getListAdapter());
				// The adapter may not exist yet; when it does, it is pointed at the adopted
				// playlist.
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			
			// The first start plays the first track once, after the playlists agree.
			if (this.player.needsListRestore) {
				this.player.playTrack(0);
				this.player.needsListRestore = false;
			}
		}
		// Always runs, even with no activity playlist.
		this.player.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared; the service reference is kept.
		this.player.serviceBound = false;
	}
	
}
