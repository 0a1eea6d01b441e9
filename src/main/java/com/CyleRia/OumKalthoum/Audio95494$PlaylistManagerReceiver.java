/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, takes the activity's current repeat mode and play order, is synced to the
 * service, and refreshes the list and mode icons. A load also saves the playlist and updates the
 * playback UI. A not-loaded result asks for an expansion, and an expansion that succeeds or fails
 * with ERROR_EXPANDING hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95494$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95494 activity;

	public Audio95494$PlaylistManagerReceiver(Audio95494 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final boolean restartPlayer;
		RepeatMode rMode;
		PlayOrder pMode;
		Playlist tempPlaylist;
		if ("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Hand the new playlist to the player only if it was still using the old one
			restartPlayer = ((this.activity.m_audioService != null) && ((this.activity.m_audioService
					.getPlaylist() == null) || (this.activity.m_audioService.getPlaylist().isSameAs(this.activity.m_playlist))));
			// Repeat mode and play order are read before m_playlist is replaced and are then
			// applied to the new playlist.
			rMode = this.activity.getRepeatMode();
			pMode = this.activity.getPlayOrder();
			tempPlaylist = Audio95494_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				this.activity.m_playlist = tempPlaylist;
				this.activity.m_playlist.setRepeatMode(rMode);
				this.activity.m_playlist.setPlayOrder(pMode);
				this.activity.syncServicePlaylist(this.activity.m_playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIcons();
				this.activity.savePlaylist();
				// The restart test ran before m_playlist changed, comparing the service's playlist
				// with the old one; reset is called only after setPlaylist.
				if (restartPlayer) {
					this.activity.m_audioService.setPlaylist(this.activity.m_playlist);
					this.activity.m_audioService.reset();
				}
				this.activity.updatePlaybackUi();
				if ((this.activity.m_audioService != null) && (this.activity.isPlaybackActive())
						&& (this.activity.m_audioService.getPlayerState() == PlayerState.Paused))
					this.activity.startTimeBlink();
			}
		} else if ("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A playlist that could not be loaded is replaced by asking the activity to expand
			// one.
			this.activity.expandPlaylist();
		} else if ("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same restart test and mode carry-over as a load, but without saving or updating the
			// playback UI; the refresh progress is hidden even when no current playlist is
			// available.
			restartPlayer = ((this.activity.m_audioService != null) && ((this.activity.m_audioService
					.getPlaylist() == null) || (this.activity.m_audioService.getPlaylist().isSameAs(this.activity.m_playlist))));
			rMode = this.activity.getRepeatMode();
			pMode = this.activity.getPlayOrder();
			tempPlaylist = Audio95494_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				this.activity.m_playlist = tempPlaylist;
				this.activity.m_playlist.setRepeatMode(rMode);
				this.activity.m_playlist.setPlayOrder(pMode);
				this.activity.syncServicePlaylist(this.activity.m_playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIcons();
				if (restartPlayer) {
					this.activity.m_audioService.setPlaylist(this.activity.m_playlist);
					this.activity.m_audioService.reset();
				}
			}
			this.activity.hideRefreshProgress();
		} else if ("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = intent
					.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a name that is no PlaylistStatus
				// constant; only ERROR_EXPANDING changes the UI.
				switch (PlaylistStatus.valueOf(status)) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
