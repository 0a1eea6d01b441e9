/*
 * Handles the playlist manager's broadcasts for the Audio95480 activity. On a load or an expand it
 * takes the playlist that the manager stored at class level, reapplies the activity's repeat and
 * shuffle settings, hands it to the audio service and redraws the list. A failed load starts an
 * expand instead. An expand result or an expand error hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95480$PlaylistManagerReceiver extends BroadcastReceiver
{
	public Audio95480$PlaylistManagerReceiver(Audio95480 activity) { this.activity = activity; }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Worked out before activity.playlist is replaced, so the service's playlist is
			// compared with the old one: true when the service has no playlist or has the same
			// one.
			boolean playbackServiceRunning = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// The modes are read before the playlist is replaced, so the user's current settings
			// carry over to the new one.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist currentPlaylist = Audio95480_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null)
			{
				activity.playlist = currentPlaylist;
				// Apply the current repeat and shuffle settings to the loaded playlist:
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateModeIndicators();
				// Only the load path saves the playlist from the activity.
				activity.savePlaylist();
				if (playbackServiceRunning)
				{
					activity.audioService.setPlaylist(activity.playlist);
					// reset() works on the playlist just set, so the order of these two
					// calls matters.
					activity.audioService.reset();		// must follow setPlaylist...
				}
				// Set the appropriate player control buttons:
				activity.refreshPlaybackControls();
				// The time display blinks again if the reloaded playlist is the one playing and
				// playback is paused.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist())
				{
					if (activity.audioService.getPlayerState() == PlayerState.Paused)
						activity.startTimeBlink();
				}
			}
		}
		else if ("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A missing, stale or unreadable stored playlist falls back to building it again from
			// resources.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playbackServiceRunning = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist currentPlaylist = Audio95480_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null)
			{
				activity.playlist = currentPlaylist;
				// Apply the current repeat and shuffle settings to the expanded playlist:
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateModeIndicators();
				if (playbackServiceRunning)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();		// must follow setPlaylist...
				}
			}
			// Runs even when no current playlist was found, so the progress indicator does not
			// stay visible.
			activity.hideRefreshProgress();
		}
		else if ("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{

		}
		else if ("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Check the status so we know which error occurred:
			String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus)
				{
					// Only an expand error changes the screen; the activity starts an expand when
					// a load fails.
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}

	final Audio95480 activity;
}
