/*
 * Applies playlist-manager results to an Audio94057 activity. After a load or expansion it takes
 * the playlist from the manager's static field, reapplies the activity's own repeat mode and play
 * order, rebinds the list and updates the mode indicators. It gives the playlist to the audio
 * service only when that service is not playing some other playlist. A load is followed by an
 * expansion request, and errors only hide the progress indicator after a failed expansion.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94057$PlaylistManagerReceiver extends BroadcastReceiver
{
 final Audio94057 activity;
	
	
	/****************************************************************************************
	 * Constructor *
	 ***************/
 public Audio94057$PlaylistManagerReceiver(Audio94057 activity)
	{
		this.activity = activity;
	}
	
	
	/****************************************************************************************
	 * Overrides *
	 *************/
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
				
		String statusValue;
        PlaylistStatus playlistStatus; 

        // The action strings here name Audio94057, as Audio94057_PlaylistManager broadcasts them.
        if ("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				
			// The service gets the new playlist only when it is bound and holds either no playlist
			// or one isSameAs the activity's current one. This test must run before
			// activity.playlist is replaced below.
			boolean assignNewPlaylist = true;
			if (activity.audioService == null) {
				assignNewPlaylist = false;
			}
			else {
				Playlist currentlyPlayingPlaylist = activity.audioService.getPlaylist(); 
				if (currentlyPlayingPlaylist != null && !currentlyPlayingPlaylist.isSameAs(activity.playlist)) {
					assignNewPlaylist = false;
				}
			}
			// Read before the swap, so the user's current modes override those stored with the
			// loaded playlist.
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			Playlist playlist = Audio94057_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded path saves and then asks for expansion. The expanded path does
				// neither, so a load leads to one expansion and stops there.
				activity.savePlaylist();

				if (assignNewPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				
				activity.refreshSeekBar();
				activity.expandPlaylist();

				if (activity.audioService != null && activity.isPlayingPlaylistItem()) {
					// A paused player gets its blink back after the list is rebuilt.
					if (activity.audioService.getPlayerState() == PlayerState.Paused) {
						activity.startBlinking();
					}
				}
			}
		}
		else if ("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A load that produced no playlist still triggers an expansion request.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean assignNewPlaylist = true;
			if (activity.audioService == null) {
				assignNewPlaylist = false;
			}
			else {
				Playlist currentlyPlayingPlaylist = activity.audioService.getPlaylist(); 
				if (currentlyPlayingPlaylist != null && !currentlyPlayingPlaylist.isSameAs(activity.playlist)) {
					assignNewPlaylist = false;
				}
			}
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			Playlist playlist = Audio94057_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();

				if (assignNewPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				
			}
			// The progress indicator is hidden even when no playlist was available.
			activity.hideProgressIndicator();
		}
		else if ("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			;
		}
		else if ("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.ERROR".equals(action)) {
			statusValue = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				// Only ERROR_EXPANDING gets a response. The STATUS extra must name a
				// PlaylistStatus.
				playlistStatus = PlaylistStatus.valueOf(statusValue);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideProgressIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
