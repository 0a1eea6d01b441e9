package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connecting to the audio service, updates the playback UI and syncs the
 * playlist between the activity and the service.
 */
final class PlayerServiceConnection7 implements ServiceConnection {
	final Audio94037 audio;

	PlayerServiceConnection7(Audio94037 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder is assumed to be a ServiceBinder; any other binder throws here.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.isServiceBound = true;
		audio.updatePlaybackUi();

		if (audio.audioService.getPlayerState() == PlayerState.Paused) {
			audio.startCurrentTimeBlink();
		}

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
			if (audio.needsInitialSync) {
				audio.playTrack(0);
				audio.needsInitialSync = false;
			}
		}

		audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.isServiceBound = false;
	}
}
