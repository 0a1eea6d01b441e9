/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is fetched from
 * Audio95485_PlaylistManager's static getter, takes on the activity's current repeat mode and play
 * order, is synced to the service and shown in the list. A load that returns nothing triggers
 * expansion, and an expansion result or error hides the progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95485$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio95485 activity;

	public Audio95485$PlaylistManagerReceiver(Audio95485 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This must be computed before playlist is replaced, because it compares
			// against the old playlist. A service with no playlist counts as playing the same one.
			boolean alreadyPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			// The repeat mode and play order are read before the playlist is replaced, then copied
			// onto the new one.
			RepeatMode savedRepeatMode = activity.getRepeatMode();
			PlayOrder savedPlayOrder = activity.getPlayOrder();
			Playlist playlist = Audio95485_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlayOrder(savedPlayOrder);			
				Audio95485.syncServicePlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				Audio95485.updateModeIndicators(activity);
				// Unlike the expand branch, a loaded playlist also triggers a save request.
				activity.requestPlaylistSave();

				// A service holding the old playlist or none is switched to the new one and reset.
				if (alreadyPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}

				activity.updateSeekBar();
				// When paused on this playlist, the refresh timer is restarted to keep the seek
				// bar current.
				if (activity.audioService != null && activity.isPlayingPlaylist() &&
					activity.audioService.getPlayerState() == PlayerState.Paused)
					Audio95485.startRefreshTimer(activity);
			}
		}

		else if ("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Any load that yields no playlist, whatever its status, falls back to expanding.
			activity.expandPlaylist();
		}

		else if ("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same test as the load branch, done before activity.playlist is overwritten.
			boolean alreadyPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));

			RepeatMode savedRepeatMode = activity.getRepeatMode();
			PlayOrder savedPlayOrder = activity.getPlayOrder();
			Playlist playlist = Audio95485_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlayOrder(savedPlayOrder);			
				Audio95485.syncServicePlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				Audio95485.updateModeIndicators(activity);
				if (alreadyPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			
			// Hidden even when no playlist was fetched.
			activity.hideProgressIndicator();
		}

		else if ("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do when a playlist has been saved.
		}

		else if ("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusExtra = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusExtra != null)
			{
				// valueOf throws if STATUS is not a PlaylistStatus name; only ERROR_EXPANDING has
				// any effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
				switch (status)
				{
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
