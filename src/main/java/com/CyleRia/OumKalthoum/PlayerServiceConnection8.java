/*
 * Audio service binding for the player. Connecting stores the service, refreshes the playback UI,
 * starts the time blink when paused, and aligns the playlist with the service's. Disconnecting
 * only clears serviceConnected.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection8 implements ServiceConnection {
	final Audio94043 player;

	PlayerServiceConnection8(Audio94043 player) {
		this.player = player;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		this.player.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		this.player.serviceConnected = true;
		this.player.refreshPlaybackUi();
		// The blink starts only when the service is already paused at bind time.
		if (this.player.audioService.getPlayerState() == PlayerState.Paused) {
			this.player.startTimeBlink();
		}
		if (this.player.playlist != null && this.player.audioService != null) {
			Playlist servicePlaylist = this.player.audioService.getPlaylist();
			// If the service has no tracks, it takes this playlist and is reset with auto-play
			// off, so playback waits for the user.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.player.audioService.setPlaylist(this.player.playlist);
				this.player.audioService.reset();
				this.player.audioService.setAutoPlay(false);
			} else if (this.player.playlist.isSameAs(servicePlaylist)) {
				this.player.playlist = servicePlaylist;
				this.player.audioService.reset();
				this.player.audioService.setAutoPlay(false);
				PlaylistAdapter adapter = (PlaylistAdapter) this.player
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// A pending initial scroll plays track 0, and the flag is cleared so a later reconnect
			// does not replay it.
			if (this.player.pendingInitialScroll) {
				this.player.playTrack(0);
				this.player.pendingInitialScroll = false;
			}
		}
		// Mode indicators refresh on every connect, even without a playlist.
		this.player.updateModeIndicators();
	}

	public void onServiceDisconnected(ComponentName className) {
		this.player.serviceConnected = false;
	}
}
