/*
 * Connects Audio95421 to the bound AudioService. It stores the service, refreshes the playback
 * display, blinks the time while paused, reconciles the service's playlist with the local one, and
 * then updates the mode indicators.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection15
	implements ServiceConnection
{
	final Audio95421 player;

	PlayerServiceConnection15(Audio95421 audio95421)
	{
		player = audio95421;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		player.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		player.serviceBound = true;
		player.refreshPlaybackState();
		if(player.audioService.getPlayerState() == PlayerState.Paused)
		{
			player.startBlinkingTime();
		}
		if(player.localPlaylist != null && player.audioService != null)
		{
			Playlist playlist = player.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the local one, with autoplay off.
			if(playlist == null || playlist.size() == 0)
			{
				player.audioService.setPlaylist(player.localPlaylist);
				player.audioService.reset();
				player.audioService.setAutoPlay(false);
			} else
			if(player.localPlaylist.isSameAs(playlist))
			{
				// When both lists are the same playlist, the service's instance is adopted, so the
				// activity and adapter share one object.
				player.localPlaylist = playlist;
				player.audioService.reset();
				player.audioService.setAutoPlay(false);
				PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
				if(playlistadapter != null)
				{
					playlistadapter.setPlaylist(playlist);
				}
			}
			// This runs whichever branch matched; clearing firstLoad afterwards means playTrack(0)
			// is called only on the first connection.
			if(player.firstLoad)
			{
				player.playTrack(0);
				player.firstLoad = false;
			}
		}
		player.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		player.serviceBound = false;
	}
}
