/*
 * Applies playlist manager broadcasts to the activity. On a load or an expansion it fetches the
 * playlist from Audio95491_PlaylistManager, keeps the activity's current repeat mode and play
 * order, then syncs the service and refreshes the list and mode indicators. A failed load triggers
 * expansion, and an expansion error hides the progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95491$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio95491 activity;
	
	public Audio95491$PlaylistManagerReceiver(Audio95491 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		
		if ("com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced. The service's playlist is swapped
			// only if it holds none or the same one the activity showed, so a different playlist
			// playing in the service is left alone.
			boolean playerHasNewPlaylist = 
					(activity.audioService != null && 
					 (activity.audioService.getPlaylist() == null || 
					   activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			// Read before the swap so the user's current settings carry over to the loaded
			// playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();

			Playlist loadedPlaylist = Audio95491_PlaylistManager.getLoadedPlaylist();
			if (loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				Audio95491.syncServicePlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				Audio95491.updateModeIndicators(activity);
				// Only the load path asks for a save; the expanded path does not.
				activity.requestPlaylistSave();

				if (playerHasNewPlaylist)
				{
					// Safe to dereference because playerHasNewPlaylist is true only when
					// audioService is non-null.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}

				activity.updateSeekBar();
				// When the player is paused, the refresh timer is restarted so the display shows
				// the new playlist's position.
				if (activity.audioService != null &&
					activity.isPlayingPlaylist() &&
					activity.audioService.getPlayerState() == PlayerState.Paused)
				{
					Audio95491.startRefreshTimer(activity);
				}
			}
		}
		else if ("com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A playlist that could not be loaded, for example a stale or missing file, is rebuilt
			// by expansion.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playerHasNewPlaylist = 
					(activity.audioService != null && 
					 (activity.audioService.getPlaylist() == null || 
					   activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();

			Playlist expandedPlaylist = Audio95491_PlaylistManager.getLoadedPlaylist();
			if (expandedPlaylist != null)
			{
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				Audio95491.syncServicePlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				Audio95491.updateModeIndicators(activity);

				if (playerHasNewPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// Runs even when no expanded playlist is available, so the indicator never stays on.
			activity.hideProgressIndicator();
		}
		else if ("com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved
		}
		else if ("com.CyleRia.OumKalthoum.Audio95491.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// Only ERROR_EXPANDING has an effect; any other status is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);

				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				}
			}
		}
	}
}
