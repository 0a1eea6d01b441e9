/*
 * Reacts to playlist manager broadcasts by replacing the activity's playlist with the one left in
 * Audio94037_PlaylistManager's static slot, keeping the user's repeat mode and play order. A
 * loaded playlist is also passed to saveToPlaylistManager, a failed load starts an expansion, and
 * an expansion, finished or failed, hides the progress indicator. When the audio service was
 * already on the displayed playlist, it is switched to the new one and reset.
 */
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
			// serviceRunning becomes false when there is no service, or when the service holds a
			// different playlist from the displayed one; && binds tighter than ||, so a service
			// with no playlist counts as running.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
				serviceRunning = false;
			}

			// Repeat mode and play order are read before the playlist is replaced, so the user's
			// choices carry over to the loaded playlist.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlayOrder();

			// The broadcast carries only the filename; the playlist itself comes from the
			// manager's static field.
			Playlist savedNowPlaying = Audio94037_PlaylistManager.getCurrentPlaylist();

			if (savedNowPlaying != null) {
				activity.playlist = savedNowPlaying;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateModeIndicators();

				activity.saveToPlaylistManager();

				// Reset the service to the displayed playlist.
				if (serviceRunning) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}

				activity.updatePlaybackUi();

				// Show the paused state if the service is paused.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.startCurrentTimeBlink();
				}

			}
		} else if ("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Falls back to expansion when no stored playlist could be used.
			activity.expandPlaylist();

		} else if ("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
				serviceRunning = false;
			}

			// Same carry-over as for a loaded playlist, but here saveToPlaylistManager is not
			// called.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlayOrder();

			Playlist savedNowPlaying = Audio94037_PlaylistManager.getCurrentPlaylist();

			if (savedNowPlaying != null) {
				activity.playlist = savedNowPlaying;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateModeIndicators();

				// Reset the service to the displayed playlist.
				if (serviceRunning) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}

			}

			// Runs even when the slot is empty, so the progress indicator is hidden after every
			// EXPANDED broadcast.
			activity.hideProgress();
		} else if ("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do.

		} else if ("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The playlist manager passes its status in the intent.
			final String savedString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (savedString != null) {
				// valueOf throws if the extra is not a PlaylistStatus name; only ERROR_EXPANDING
				// acts, hiding the progress indicator, while load and save errors leave the screen
				// as it is.
				final PlaylistStatus savedStatus = PlaylistStatus.valueOf(savedString);
				switch (savedStatus) {
				case ERROR_LOADING:
					break;
				case ERROR_SAVING:
					break;
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
};
