/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is fetched from
 * the manager's static current playlist, given the activity's current repeat mode and play order,
 * pushed to the service and shown in the list. A failed load falls back to expanding the playlist,
 * and an expansion error hides the refresh spinner.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94051$PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio94051 activity;

		public Audio94051$PlaylistManagerReceiver(Audio94051 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, so it compares the service's
				// playlist with the old one. The service is handed the new playlist only when it
				// has none or was using this activity's playlist.
				boolean playNow = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSameAs(activity.playlist));
				// Read before the replacement so that the user's current modes override whatever
				// the stored playlist held.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();
				Playlist playlist = Audio94051_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					Audio94051.syncServicePlaylist(activity, activity.playlist);
					Audio94051.refreshList(activity, activity.getListView());
					Audio94051.refreshModeIndicators(activity);
					// Only a load saves the playlist back; the expanded branch skips this step.
					activity.savePlaylist();
					if (playNow) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
					activity.updateSeekBar();
					// Update just in case we have been paused
					if (activity.audioService != null && activity.isPlayingPlaylist()
							&& activity.audioService.getPlayerState() == PlayerState.Paused) {
						Audio94051.startTimeBlink(activity);
					}

				}
			} else if ("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A stale, missing or unreadable playlist is rebuilt by expansion.
				activity.expandPlaylist();
			} else if ("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playNow = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSameAs(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();
				Playlist playlist = Audio94051_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					Audio94051.syncServicePlaylist(activity, activity.playlist);
					Audio94051.refreshList(activity, activity.getListView());
					Audio94051.refreshModeIndicators(activity);
					if (playNow) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
				}
				// Hidden whether or not a current playlist was found.
				activity.hideRefreshSpinner();
			} else if ("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do when a playlist has been saved.
			} else if ("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String statusString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					// Only ERROR_EXPANDING needs handling here; other error statuses leave the
					// screen as it is.
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;

					default:
						break;
					}
				}
			}
		}

	}
