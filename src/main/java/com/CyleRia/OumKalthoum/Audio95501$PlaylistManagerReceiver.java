/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is read from the
 * manager's static current playlist and given the activity's repeat and shuffle modes. It is then
 * shown in the list and indicators, and handed to the audio service only when the service had no
 * playlist or held the same one. A not-loaded result starts an expansion. A finished expansion, or
 * an ERROR carrying ERROR_EXPANDING, hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95501$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95501 activity;

	public Audio95501$PlaylistManagerReceiver(Audio95501 activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so isSameAs compares the service's
			// playlist with the old one. A service holding some other playlist is left alone.
			final boolean updateService = ((activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) || 
							activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getShuffleMode();
			
			Playlist playlist = Audio95501_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				activity.updateModeIndicators();
				// Only the load path calls savePlaylist here.
				activity.savePlaylist();
				if (updateService == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.updateSeekBar();
				if ((activity.audioService != null) && activity.isPlayingPlaylist()
						&& (activity.audioService.getPlayerState() == PlayerState.Paused)) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean updateService = ((activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) ||
							activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getShuffleMode();
			
			Playlist playlist = Audio95501_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				activity.updateModeIndicators();
				if (updateService == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if the STATUS extra names no PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
