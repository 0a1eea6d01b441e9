/*
 * Applies playlist manager results to the activity: a loaded or expanded playlist is taken from
 * Audio95428_PlaylistManager.getCurrentPlaylist rather than from the intent, given the activity's
 * current repeat and shuffle modes, synced to the service and shown in the list. A failed load
 * asks the activity to expand instead, and an expansion result or an ERROR_EXPANDING error hides
 * the progress action.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio95428$PlaylistManagerReceiver extends BroadcastReceiver
    {
		final Audio95428 activity;
		
		public Audio95428$PlaylistManagerReceiver(Audio95428 activity) { this.activity = activity; }
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before activity.playlist is replaced, since it compares the service's
				// playlist with the old one; if the service has no playlist or the same one, the
				// new playlist is pushed to it and the service is reset.
				boolean wasPlaying = (activity.audioService != null
										&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
				// Modes are read from the activity first, so they overwrite whatever modes the
				// loaded playlist carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getShuffleMode();

				Playlist playlist = Audio95428_PlaylistManager.getCurrentPlaylist();
		    	if (playlist != null)
		    	{
		    		activity.playlist = playlist;
		    		activity.playlist.setRepeatMode(repeatMode);
		    		activity.playlist.setPlayOrder(playOrder);

		    		Audio95428.syncServicePlaylist(activity, activity.playlist);
		    		activity.updateListAdapter(activity.getListView());

		    		Audio95428.updateModeIndicators(activity);
					// Only the load path saves the playlist and restarts the ticker; the expand
					// path does neither.
					activity.savePlaylist();
		    		
		    		if (wasPlaying)
		    		{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
		    		}

		        	// The ticker resumes only when the service is paused on this activity's
		        	// playlist.
		        	activity.refreshControls();
					if (activity.audioService != null
		        		&& activity.isPlayingPlaylist()
		        		&& activity.audioService.getPlayerState() == PlayerState.Paused)
					{
						Audio95428.startTicker(activity);
					}
		    	}
			}
			else if ("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		    {
		    	// A playlist that could not be loaded is rebuilt by asking the activity to expand
		    	// it.
		    	activity.expandPlaylist();
		    }
		    else if ("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		    {
				boolean wasPlaying = (activity.audioService != null
										&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getShuffleMode();

				Playlist playlist = Audio95428_PlaylistManager.getCurrentPlaylist();
		    	if (playlist != null)
		    	{
		    		activity.playlist = playlist;
		    		activity.playlist.setRepeatMode(repeatMode);
		    		activity.playlist.setPlayOrder(playOrder);

		    		Audio95428.syncServicePlaylist(activity, activity.playlist);
		    		activity.updateListAdapter(activity.getListView());

		    		Audio95428.updateModeIndicators(activity);

					if (wasPlaying)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reset();
					}
		    	}
		    	
		    	// Hidden even when no playlist is available, so the progress action does not stay
		    	// up after this broadcast.
		    	activity.hideProgressAction();
		    }
		    else if ("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		    {
		    }
		    else if ("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.ERROR".equals(action))
		    {
		    	String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
		    	// Without a status the error is ignored; only ERROR_EXPANDING hides the progress
		    	// action, and other statuses change nothing.
		    	if (status == null)
		    		return;
		    	switch (PlaylistStatus.valueOf(status))
		    	{
		    	default:
		    		break;
		    	case ERROR_EXPANDING:
		    		activity.hideProgressAction();
		    		break;
		    	}
		    }
		}
	}
