package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection8 implements ServiceConnection {
	final Audio94043 player;

	PlayerServiceConnection8(Audio94043 player) {
		this.player = player;
	}

	/**
	 * Adopts the service's playlist when it matches, so both sides share one object.
	 */
	public void onServiceConnected(ComponentName className, IBinder service) {
		this.player.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		this.player.serviceConnected = true;
		this.player.refreshPlaybackUi();
		Audio94043.access$4000();
		// A paused service gets its paused-state handling applied as soon as the connection
		// exists.
		if (this.player.audioService.getState() == PlayerState.Paused) {
			Audio94043.access$6800(this.player);
		}
		if (this.player.playlist != null && this.player.audioService != null) {
			Playlist servicePlaylist = this.player.audioService.getPlaylist();
			// An empty or missing service playlist is filled from this screen's playlist.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.player.audioService.setPlaylist(this.player.playlist);
				this.player.audioService.reloadPlaylist();
				this.player.audioService.setClient(Audio94043.access$4800());
			} else if (this.player.playlist.matches(servicePlaylist)) {
				this.player.playlist = servicePlaylist;
				this.player.audioService.reloadPlaylist();
				this.player.audioService.setClient(Audio94043.access$4800());
				Audio94043.access$4800();
				PlaylistAdapter adapter = (PlaylistAdapter) this.player
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			Audio94043.access$4800();
			// The initial scroll runs only while pendingInitialScroll is set.
			if (this.player.pendingInitialScroll) {
				Audio94043.access$7600(this.player);
				Audio94043.access$7700(this.player);
			}
		}
		Audio94043.access$7100(this.player);
	}

	/**
	 * Only the flag is cleared; audioService keeps its last reference.
	 */
	public void onServiceDisconnected(ComponentName className) {
		this.player.serviceConnected = false;
	}
}
