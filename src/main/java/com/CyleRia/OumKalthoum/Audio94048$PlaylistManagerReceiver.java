/*
 * Takes playlist manager broadcasts for Audio94048. On LOADED or EXPANDED it adopts the static
 * current playlist but keeps the user's repeat mode and play order. It then syncs the audio
 * service and refreshes the list and mode indicators. A failed load asks the owner to expand, and
 * an ERROR_EXPANDING hides the progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94048$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio94048 owner;

	public Audio94048$PlaylistManagerReceiver(Audio94048 context) {
		owner = context;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

     	if ("com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
   		{
			boolean updateQueryNeeded = false;

 	 		// Decided before owner.playlist is replaced: the service gets the new playlist only if
 	 		// it had none or held the owner's old one.
 	 		if (owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist)))
			{
	 	 		updateQueryNeeded = true;
			}

 	 		// Captured before the playlist is swapped, then applied to the new playlist so the
 	 		// user's settings are kept.
 	 		RepeatMode currentRepeatMode = owner.getRepeatMode();
 	 		PlayOrder currentPlaylistMode = owner.getPlaylistMode();

			Playlist playlist = Audio94048_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				owner.playlist = playlist;

			    owner.playlist.setRepeatMode(currentRepeatMode);
			    owner.playlist.setPlayOrder(currentPlaylistMode);

		        owner.syncServicePlaylist(owner.playlist);
		        owner.refreshList(owner.getListView());
		        owner.refreshModeIndicators();
		        // Only a loaded playlist is saved by the owner here; the expanded branch does not
		        // call savePlaylist.
		        owner.savePlaylist();

	 			if (updateQueryNeeded)
				{
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.reset();
	 			}
	 			owner.updateSeekBar();
	 			if (owner.audioService != null && owner.isPlayingPlaylist() && owner.audioService.getPlayerState() == PlayerState.Paused)
	 			{
	 				owner.startTimeBlink();
	 			}
			}
    	}
     	else if ("com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
 		{
 			// When no usable playlist can be loaded, the owner expands a new one.
 			owner.expandPlaylist();
 		}
     	else if ("com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
   		{
			boolean updateQueryNeeded = false;

 	 		if (owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist)))
			{
	 	 		updateQueryNeeded = true;
			}

	 	 	RepeatMode currentRepeatMode = owner.getRepeatMode();
	 	 	PlayOrder currentPlaylistMode = owner.getPlaylistMode();

			Playlist newPlaylist = Audio94048_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null)
			{
				owner.playlist = newPlaylist;

			    owner.playlist.setRepeatMode(currentRepeatMode);
			    owner.playlist.setPlayOrder(currentPlaylistMode);

		        owner.syncServicePlaylist(owner.playlist);
		        owner.refreshList(owner.getListView());
		        owner.refreshModeIndicators();

				if (updateQueryNeeded)
				{
					owner.audioService.setPlaylist(owner.playlist);
					// start playing
					owner.audioService.reset();
				}
			}
			// Hidden even when no expanded playlist is available.
			owner.hideProgressIndicator();
 		}
     	else if ("com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
 		}
     	else if ("com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.broadcast.ERROR".equals(action))
 		{
        	String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
        	if (status != null)
        	{
	        	// The STATUS extra must be the name of a PlaylistStatus constant, or valueOf
	        	// throws.
	        	PlaylistStatus currentStatus = PlaylistStatus.valueOf(status);
	        	switch (currentStatus)
		        {
		        	case ERROR_EXPANDING: {
		    			owner.hideProgressIndicator();
		        		break;
		        	}
		        	default: {
		        		break;
		        	}
		        }
        	}
 		}
	}
}
