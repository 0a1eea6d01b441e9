package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receive PlaylistManager broadcasts about loading, expanding and saving playlists.
 */
public class Audio94037$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio94037 activity;

	public Audio94037$PlaylistManagerReceiver(Audio94037 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean serviceRunning = true;
		final String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// && binds tighter than ||: the service is left alone when it is absent, or when it
			// holds a playlist that does not match the one shown.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.nowPlaying)) {
				serviceRunning = false;
			}

			// Repeat mode and play order are read before nowPlaying is replaced, so the user's
			// choices carry over to the loaded playlist.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlayOrder();

			Playlist savedNowPlaying = Audio94037_PlaylistManager.getCurrentPlaylist();

			if (savedNowPlaying != null) {
				activity.nowPlaying = savedNowPlaying;
				activity.nowPlaying.setRepeatMode(repeatMode);
				activity.nowPlaying.setPlayOrder(playOrder);

				activity.setupPlaylist(activity.nowPlaying);

				activity.updateNowPlayingView(activity.getListView());

				activity.updatePlaylistStatus();

				activity.onPlaylistLoaded();

				// Reset the service to the displayed playlist.
				if (serviceRunning) {
					// The service is reset only when it already played this playlist or had none.
					activity.audioService.setPlaylist(activity.nowPlaying);
					activity.audioService.reset();
				}

				activity.switchAudioTabs();
				activity.updateViews();
				activity.setupSeekBar();

				// Show the paused state if the service is paused.
				if (activity.audioService != null && activity.isActive()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.onPaused();
				}

				activity.updateCachedTracks();
			}
		} else if ("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.onPlaylistNotLoaded();

		} else if ("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.nowPlaying)) {
				serviceRunning = false;
			}

			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlayOrder();

			Playlist savedNowPlaying = Audio94037_PlaylistManager.getCurrentPlaylist();

			if (savedNowPlaying != null) {
				activity.nowPlaying = savedNowPlaying;
				activity.nowPlaying.setRepeatMode(repeatMode);
				activity.nowPlaying.setPlayOrder(playOrder);

				activity.setupPlaylist(activity.nowPlaying);

				activity.updateNowPlayingView(activity.getListView());

				activity.updatePlaylistStatus();

				// Reset the service to the displayed playlist.
				if (serviceRunning) {
					activity.audioService.setPlaylist(activity.nowPlaying);
					activity.audioService.reset();
				}

				activity.updateCachedTracks();
			}

			activity.onExpandFinished();
		} else if ("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do.

		} else if ("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The playlist manager passes its status in the intent.
			final String savedString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (savedString != null) {
				// valueOf throws if the status extra is not a PlaylistStatus name.
				final PlaylistStatus savedStatus = PlaylistStatus.valueOf(savedString);
				switch (savedStatus) {
				case ERROR_LOADING:
					break;
				case ERROR_SAVING:
					break;
				case ERROR_EXPANDING:
					// Only an expand failure needs to end the expand on screen; load and save
					// errors are ignored here.
					activity.onExpandFinished();
					break;
				default:
					break;
				}
			}
		}
	}
};
