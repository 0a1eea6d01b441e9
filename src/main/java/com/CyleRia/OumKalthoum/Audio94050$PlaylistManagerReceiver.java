/*
 * Applies playlist manager broadcasts to Audio94050. A loaded or expanded playlist, read from
 * Audio94050_PlaylistManager's static current playlist, replaces the activity's playlist. It takes
 * the activity's repeat mode and play order, then refreshes the list and mode icons. It is handed
 * to the audio service only when that service had no playlist or the same one as before. A failed
 * load triggers expansion, and expansion results hide the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio94050$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio94050 activity;

		public Audio94050$PlaylistManagerReceiver(final Audio94050 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This is evaluated before activity.playlist is replaced, so the comparison is
				// against the old playlist. When the service is null, load is false and the
				// service is not touched.
				boolean load = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

				// The modes are read before the replacement and set on the new playlist, so it
				// keeps the activity's modes rather than those it arrived with.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();

				Playlist loadedPlaylist = Audio94050_PlaylistManager.getCurrentPlaylist();

				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.updateServicePlaylist(activity.playlist);

					ListView listView = activity.getListView();

					activity.refreshList(listView);

					activity.updateModeIcons();

					// Only the load path saves here; the expand path below does not.
					activity.savePlaylist();

					if (load) {
						activity.audioService.setPlaylist(activity.playlist);

						activity.audioService.reset();
					}

					activity.updateSeekBar();

					// This restarts the time display for a paused player, as the Paused state
					// broadcast does.
					if (activity.audioService != null && activity.isPlayingPlaylist()) {
						if (activity.audioService.getPlayerState() == PlayerState.Paused) {
							activity.startTimeDisplay();
						}
					}

				}
			} else if ("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no playlist could be loaded, the activity falls back to building one by
				// expansion.
				activity.expandPlaylist();
				// playlist manager not loaded broadcast
			} else if ("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean play = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlaylistMode();

				Playlist expandedPlaylist = Audio94050_PlaylistManager.getCurrentPlaylist();

				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.updateServicePlaylist(activity.playlist);

					ListView listView = activity.getListView();
					activity.refreshList(listView);

					activity.updateModeIcons();

					if (play) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}

				}

				// The progress is hidden even when no expanded playlist was available.
				activity.hideRefreshProgress();
			} else if ("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// broadcast handled
			} else if ("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent
						.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// Of the three listed statuses, only ERROR_EXPANDING changes the screen;
					// loading and saving errors fall through without effect.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);

					switch (status) {
						case ERROR_LOADING:
							break;
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();

							break;
						case ERROR_SAVING:
							break;
					}
				}
			}

		}
	}
