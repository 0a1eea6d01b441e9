/*
 * Installs playlists that the playlist manager reports into the Audio94054 activity and its audio
 * service. On loaded and expanded, it takes Audio94054_PlaylistManager.getCurrentPlaylist(),
 * reapplies the activity's repeat and shuffle modes, and updates the service and list. When the
 * playlist is not loaded, it asks the activity to expand one. An error clears the refresh progress
 * only for ERROR_EXPANDING.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio94054$PlaylistManagerReceiver extends BroadcastReceiver
	{
		private static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_LOADED";
		private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		private static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		private static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_SAVED";
		private static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.ERROR";
		private static final String EXTRA_PARAM_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";

		final Audio94054 activity;
		
		public Audio94054$PlaylistManagerReceiver(Audio94054 parent)
		{
			activity = parent;
		}
		
		@Override
	    public void onReceive(Context context, Intent intent)
		{
	    	String action = intent.getAction();

	    	if (BROADCAST_PLAYLIST_LOADED.equals(action))
	    	{
				// The service has no playlist yet or is playing the one being replaced
				final boolean playerRunning = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					 activity.audioService.getPlaylist().isSameAs(activity.playlist));
				// The modes are read before the playlist is replaced and are then set on the new
				// one, so it keeps the activity's current modes.
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlayOrder shuffleMode = activity.getShuffleMode();
				final Playlist newPlaylist = Audio94054_PlaylistManager.getCurrentPlaylist();
				
				if (newPlaylist != null)
				{
					activity.playlist = newPlaylist; 
		    		activity.playlist.setRepeatMode(repeatMode);
		    		activity.playlist.setPlayOrder(shuffleMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateModeIndicators();
	    			// Only the loaded branch saves, not the expanded branch.
	    			activity.savePlaylist();

					// playerRunning was computed against the old activity.playlist before the
					// assignment above. That is why the service is reset only when it had no
					// playlist or was playing the replaced one.
					if (playerRunning)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
					activity.updateSeekBar();

	    			// The ticker restarts only when the playlist is playing and paused, matching
	    			// the Paused handling in the audio receiver.
	    			if (activity.audioService != null &&
	    				activity.isPlayingPlaylist() &&
	    				activity.audioService.getPlayerState() == PlayerState.Paused)
	    			{
			            activity.startTimeTicker();
	    			}
				}
	    	}
	    	else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action))
	    	{
	    		// Expansion is triggered for every not-loaded status, whether stale, not found or
	    		// failed.
	    		activity.expandPlaylist();
	    	}
	    	else if (BROADCAST_PLAYLIST_EXPANDED.equals(action))
	    	{
				final boolean playerRunning = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					 activity.audioService.getPlaylist().isSameAs(activity.playlist));
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlayOrder shuffleMode = activity.getShuffleMode();
				final Playlist newPlaylist = Audio94054_PlaylistManager.getCurrentPlaylist();
				
				if (newPlaylist != null)
				{
					activity.playlist = newPlaylist; 
		    		activity.playlist.setRepeatMode(repeatMode);
		    		activity.playlist.setPlayOrder(shuffleMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());

					if (playerRunning)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
				}
				
	    		// This runs even when getCurrentPlaylist returns null.
	    		activity.hideRefreshProgress();
	    	}
	    	else if (BROADCAST_PLAYLIST_SAVED.equals(action))
	    	{
	    		
	    	}
	    	else if (BROADCAST_ERROR.equals(action))
	    	{
		    	String statusName = intent.getStringExtra(EXTRA_PARAM_STATUS);
		    	if (statusName != null)
		    	{
		    		// valueOf throws IllegalArgumentException for a status name that is not a
		    		// PlaylistStatus constant.
		    		final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

	    			switch (status)
	    			{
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
