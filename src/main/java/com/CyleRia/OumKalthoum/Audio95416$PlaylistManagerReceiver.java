/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, a failed load triggers expansion, and an expansion error hides the refresh
 * spinner. The new playlist is read from the manager's static current playlist, not from the
 * intent.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95416$PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio95416 activity;
		
		public Audio95416$PlaylistManagerReceiver(Audio95416 act) {
			activity = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean setAudioServicePlaylist = false;
			// Decided before activity.playlist is replaced: the service takes the new playlist
			// only if it has none or holds the activity's previous one, so a different playlist in
			// the service is left alone.
			if ((activity.audioService != null) && 
				((activity.audioService.getPlaylist() == null) || 
				(activity.audioService.getPlaylist().isSameAs(activity.playlist)))) {
				setAudioServicePlaylist = true;
			}
			// The activity's repeat and shuffle modes are read first and applied to the loaded
			// playlist, so the user's settings carry over to it.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getShuffleMode();
			Playlist loadedPlaylist =
					Audio95416_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// The loaded playlist is saved through the activity; the expanded branch below
				// skips this step.
				activity.savePlaylist();
				if (setAudioServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.updatePlayerControls();
				// If the player is paused, the progress ticker is restarted after the controls are
				// refreshed.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					PlayerState playerState = activity.audioService.getPlayerState();
					if (playerState == PlayerState.Paused) {
						activity.startProgressTicker();
					}
        		}
			}
		}
		else if ("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no playlist could be loaded, the activity builds one by expansion instead.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean setAudioServicePlaylist = false;
			if ((activity.audioService != null) && 
				((activity.audioService.getPlaylist() == null) || 
				(activity.audioService.getPlaylist().isSameAs(activity.playlist)))) {
				setAudioServicePlaylist = true;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getShuffleMode();
			Playlist loadedPlaylist =
					Audio95416_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (setAudioServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// The spinner is hidden even when no playlist was available.
			activity.hideRefreshSpinner();
		}
		else if ("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		}
		else if ("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on a name that is not a PlaylistStatus constant; of the statuses,
				// only ERROR_EXPANDING has a visible effect.
				PlaylistStatus status =
						PlaylistStatus.valueOf(statusName);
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
