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
		audio.serviceBound = true;
		audio.updatePlaybackProgress();
		Audio94037.refreshPlaybackUi();

		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio94037.onPaused(audio);
		}

		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// An empty service takes the activity's playlist and resumes from the saved position.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.updatePlaylist();
				audio.audioService.playFromIndex(Audio94037.getSavedPosition());
			} else if (audio.playlist.differsFrom(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.updatePlaylist();
				audio.audioService.playFromIndex(Audio94037.getSavedPosition());
				Audio94037.getSavedPosition();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			Audio94037.getSavedPosition();
			// Scroll and track info are restored only on the first load.
			if (audio.firstLoad) {
				Audio94037.restoreScrollPosition(audio);
				Audio94037.restoreTrackInfo(audio);
			}
		}

		Audio94037.updateServiceState(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceBound = false;
	}
}
