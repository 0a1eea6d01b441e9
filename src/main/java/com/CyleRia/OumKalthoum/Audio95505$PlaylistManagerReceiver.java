/*
 * Applies playlist manager results to the activity: a loaded or expanded playlist replaces
 * activity.playlist, keeps the activity's repeat mode and play order, is synced with the service
 * and rebinds the list. A failed load makes the activity expand instead, and the progress
 * indicator is hidden after an expansion or an ERROR_EXPANDING error.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// This BroadcastReceiver handles broadcast Intents that are sent by the Audio95505_PlaylistManager class
public class Audio95505$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio95505 activity;
    
    public Audio95505$PlaylistManagerReceiver(Audio95505 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
        {
            // Decided before activity.playlist is replaced: the service is handed the new playlist
            // only if it has no playlist or is already on the same one as this activity.
            boolean play = (activity.playerService != null && (activity.playerService.getPlaylist() == null || activity.playerService.getPlaylist().isSameAs(activity.playlist)));
            // Repeat mode and play order are read from the activity before the swap and copied
            // onto the new playlist, so the user's choices survive a reload.
            RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio95505_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
				// Only the load path saves the playlist and refreshes controls; the expand path
				// does neither.
				activity.savePlaylist();
				if (play)
				{
					// The service gets the new playlist and is reset only when the check above
					// allowed it.
					activity.playerService.setPlaylist(activity.playlist);
					activity.playerService.reset();
				}
				activity.refreshControls();
				// If playback is paused on this playlist the progress ticker restarts, as the
				// player receiver does for Paused.
				if (activity.playerService != null && activity.isPlayingPlaylist())
				{
					if (activity.playerService.getPlayerState() == PlayerState.Paused)
					{
						activity.startProgressTicker();
					}
				}
			}
        }
        else if ("com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
        {
			activity.expandPlaylist();
        }
        else if ("com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean play = (activity.playerService != null && (activity.playerService.getPlaylist() == null || activity.playerService.getPlaylist().isSameAs(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio95505_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode); 
                activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
				if (play)
				{
					activity.playerService.setPlaylist(activity.playlist);
					activity.playerService.reset();
				}
			}
			// Hidden even when no playlist was returned, so the indicator does not stay up after
			// an expand broadcast.
			activity.hideProgressAction();
        }
		else if ("com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) 
        {
        }
		else if ("com.CyleRia.OumKalthoum.Audio95505.PlaylistManager.broadcast.ERROR".equals(action))
        {
			String statusStr = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusStr != null)
			{
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				// Only ERROR_EXPANDING needs a response here; other error statuses leave the
				// activity unchanged.
				switch (status)
				{
					case ERROR_EXPANDING:
					{
						activity.hideProgressAction();
					} 
					break;
					default:
					break;
				}
			}
        }
    }
}
