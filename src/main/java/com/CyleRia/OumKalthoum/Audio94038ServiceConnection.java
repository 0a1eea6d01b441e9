/*
 * Links Audio94038 to AudioService: it stores the service, refreshes the UI, starts the ticker
 * when paused, then syncs playlists. An empty service takes the activity's playlist, and a
 * matching one replaces the activity's and its adapter's; both paths turn autoplay off. A
 * different, non-empty service playlist is left as it is.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connecting to the audio service, updates the playback UI and syncs the
 * playlist between Audio94038 and the service.
 */
final class Audio94038ServiceConnection implements ServiceConnection {
	final Audio94038 audio;

	Audio94038ServiceConnection(Audio94038 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.updatePlaybackUi();

		if (audio.audioService.getPlayerState() == PlayerState.Paused) {
			Audio94038.startTicker(audio);
		}

		// Without an activity playlist nothing is synced, and initialLoad stays set for a later
		// connect.
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// An empty service takes the activity's playlist, without starting playback.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.reset();
				audio.audioService.setAutoPlay(false);
			} else if (audio.playlist.isSameAs(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.reset();
				audio.audioService.setAutoPlay(false);
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			// The first track is played only on the first load.
			if (audio.initialLoad) {
				audio.playTrack(0);
				audio.initialLoad = false;
			}
		}

		// Runs on every connect, whether or not a sync happened.
		Audio94038.refreshModeIndicators(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// audioService is not cleared; serviceBound alone reports that the link is gone.
		audio.serviceBound = false;
	}
}
