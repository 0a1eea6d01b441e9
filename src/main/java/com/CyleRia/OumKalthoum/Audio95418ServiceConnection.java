package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the activity and reconciles the activity's playlist with the one
 * the service already holds.
 */
final class Audio95418ServiceConnection implements ServiceConnection {
	final Audio95418 audio;

	Audio95418ServiceConnection(Audio95418 audio){
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.audio.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		this.audio.isServiceBound = true;
		this.audio.updateSeekBar();

		// A paused service blinks its time as soon as the activity binds.
		if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
			this.audio.startPlaybackChecker();
		}

		if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
			Playlist latest = this.audio.audioService.getPlaylist();

			// An empty or missing service playlist takes the activity's list; otherwise the
			// service's list wins when it is the same playlist.
			if ((latest == null) || (latest.size() == 0)) {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.reset();
				this.audio.audioService.setAutoPlay(false);
			}
            else if (this.audio.playlist.isSameAs(latest)) {
				this.audio.playlist = latest;
				this.audio.audioService.reset();
				this.audio.audioService.setAutoPlay(false);

				PlaylistAdapter adapter = (PlaylistAdapter) this.audio
						.getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(latest);
				}
			}

            // The first track is started only while firstLoad is set.
            if (this.audio.firstLoad) {
				this.audio.playTrack(0);
				this.audio.firstLoad = false;
			}
		}

        this.audio.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.audio.isServiceBound = false;
	}
}
