/*
 * Audio service binding for the compact player. On connect it stores the service, refreshes the
 * seek bar, starts blinking when paused, and reconciles the player's playlist with the service's.
 * On disconnect it only clears serviceConnected.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CompactServiceConnection implements ServiceConnection {
	final Audio94044 player;

	CompactServiceConnection(Audio94044 player) {
		this.player = player;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		this.player.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		this.player.serviceConnected = true;
		this.player.updateSeekBar();
		// The time view blinks only when the service is already paused when the binding arrives.
		if (this.player.audioService.getPlayerState() == PlayerState.Paused) {
			Audio94044.startBlinking(this.player);
		}
		// The second null check guards the service field, although it was assigned above.
		if (this.player.playlist != null && this.player.audioService != null) {
			Playlist servicePlaylist = this.player.audioService.getPlaylist();
			// An empty or missing service playlist is replaced by the player's own. The service is
			// reset with auto-play off, so nothing starts by itself.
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
			// firstLoad makes the first track play once; clearFirstLoad stops it from repeating on
			// a later reconnect.
			if (this.player.firstLoad) {
				Audio94044.playFirstTrack(this.player);
				Audio94044.clearFirstLoad(this.player);
			}
		}
		// Mode indicators are updated on every connect, even without a playlist.
		Audio94044.updateModeIndicators(this.player);
	}

	public void onServiceDisconnected(ComponentName className) {
		this.player.serviceConnected = false;
	}
}
