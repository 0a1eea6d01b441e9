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
		
		// Only the paused state updates the button here.
		if (this.player.audioService.getState() == PlayerState.Paused) {
			this.player.setPlayPauseButton();
		}
		if ((this.player.playlist != null) && (this.player.audioService != null)) {
			final Playlist playlist = this.player.audioService.getPlaylist();
			
			/*
			 * If service has no playlist, set it from activity
			 * Otherwise, if service playlist differs from activity
			 * playlist, replace activity playlist with service
			 * playlist and update list view
			 */
			if ((playlist == null) || (playlist.size() == 0)) {
				this.player.audioService.setPlaylist(this.player.playlist);
				this.player.audioService.reloadPlaylist();
				this.player.audioService.setPlayOrder(Audio95419
						.getSavedOrder());
			} else if (this.player.playlist.differsFrom(playlist)) {
				this.player.playlist = playlist;
				// The service playlist is reloaded and given the saved play order in both
				// branches.
				this.player.audioService.reloadPlaylist();
				
				this.player.audioService.setPlayOrder(Audio95419
						.getSavedOrder());
				final PlaylistAdapter listAdapter = ((PlaylistAdapter) this.player
						.getListAdapter());
				// The adapter may not exist yet; when it does, it is pointed at the adopted
				// playlist.
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			
			// List and seek restore run only after the playlists agree, so they act on the final
			// playlist.
			if (this.player.needsListRestore) {
				this.player.handleList();
				this.player.handleSeek();
			}
		}
		// Always runs, even with no activity playlist, so the connection setup is completed.
		this.player.finishServiceConnection();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared; the service reference is kept.
		this.player.serviceBound = false;
	}
	
}
