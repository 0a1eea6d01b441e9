package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this activity to the audio service. Once it has connected, it syncs the activity's
 * playlist and the service's playlist.
 */
final class SecondaryServiceConnection implements ServiceConnection {
	final Audio94050 player;

	SecondaryServiceConnection(final Audio94050 player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The cast assumes the bound service returns a ServiceBinder whose service is an
		// AudioService. Any other binder throws ClassCastException.
		player.audioService = (AudioService) ((ServiceBinder) service).getService();
		player.serviceConnected = true;
		player.updateSeekBar();

		// see if the service is paused
		if (player.audioService.getPlayerState() == PlayerState.Paused) {
			player.startTimeDisplay();
		}

		// The audioService check is always true here, because the cast above would already have
		// thrown.
		if (player.playlist != null && player.audioService != null) {
			final Playlist servicePlaylist = player.audioService.getPlaylist();

			// An empty or missing service playlist takes the activity's playlist. The same one
			// replaces the activity's, so the service's copy wins.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// there's no playlist, but the activity does have one
				player.audioService.setPlaylist(player.playlist);
				player.audioService.reset();
				player.audioService.setAutoPlay(false);
			} else if (player.playlist.isSameAs(servicePlaylist)) {
				player.playlist = servicePlaylist;
				player.audioService.reset();
				player.audioService.setAutoPlay(false);
				final PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			// These two calls run only on the activity's first load, after the playlists agree.
			if (player.firstLoad) {
				player.playTrack(0);
				player.firstLoad = false;
			}
		}

		player.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		player.serviceConnected = false;
	}
}
