/*
 * Handles the playlist manager's broadcasts for the Audio94052 activity. After a load or an
 * expansion it takes the shared playlist from Audio94052_PlaylistManager and reapplies the
 * activity's repeat mode and play order. It then syncs the playlist with the service and the list
 * view, and hands it to the audio service when that service has no playlist or holds the same one.
 * A failed load triggers an expansion instead, and the progress display is hidden once an
 * expansion ends or fails.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94052$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio94052 activity;
	
	public Audio94052$PlaylistManagerReceiver(Audio94052 activity) 
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		
		String action = intent.getAction();
		
		if ("com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the activity's playlist is replaced, so isSameAs compares the
			// service's playlist with the one shown until now.
			boolean playThisPlaylist = this.activity.audioService != null && 
										(this.activity.audioService.getPlaylist() == null || 
											this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
			
			// The repeat mode and play order are read before the swap and override the values
			// stored in the loaded playlist.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			
			PlayOrder playMode = this.activity.getPlayOrder();
			
			Playlist playlist = Audio94052_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playMode);
											
				// reload the playlist and the list view
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				
				this.activity.updateModeIndicators();
							
				// save the playlist
				this.activity.saveToPlaylistManager();
				
				if (playThisPlaylist)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reset();
				}
				
				// update the seek bar and the play/pause buttons
				this.activity.updatePlaybackUi();
				
				// if the audio is paused, blink the current time
				if (this.activity.audioService != null && this.activity.isPlayingCurrentPlaylist() &&
						this.activity.audioService.getPlayerState() == PlayerState.Paused)
				{
					this.activity.startCurrentTimeBlink();
				}
			} // playlist != null
		} // if playlist loaded
		else if ("com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A load that produced no playlist falls back to expandPlaylist.
			this.activity.expandPlaylist();
		} // if playlist NOT loaded
		else if ("com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same handling as a load, except that the playlist is not passed to
			// saveToPlaylistManager here.
			boolean playThisPlaylist = this.activity.audioService != null && 
										(this.activity.audioService.getPlaylist() == null || 
											this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
			
			RepeatMode repeat = this.activity.getRepeatMode();
			
			PlayOrder playMode = this.activity.getPlayOrder();
			
			Playlist playlist = Audio94052_PlaylistManager.getCurrentPlaylist(); 
			if (playlist != null)
			{				
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlayOrder(playMode);
											
				// reload the playlist and the list view
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				
				this.activity.updateModeIndicators();
														
				if (playThisPlaylist)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reset();
				}
			}
			
			// Runs even when no playlist is available, so the progress display does not stay up
			// after an expansion.
			this.activity.hideProgress();
		} // if playlist expanded
		else if (!"com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// The PLAYLIST_SAVED test does not change the outcome, so only ERROR enters. STATUS
			// must name a PlaylistStatus constant or valueOf throws; only ERROR_EXPANDING hides
			// the progress display and other statuses are ignored.
			String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch (status)
				{
					
					case ERROR_EXPANDING:
					{
						this.activity.hideProgress();
						break;
					} // case 
					
					default:
					{
						break;
					} // default
					
				} // switch(status)
			} // if statusName != null
		} // if ErrorAction
	} // onReceive()
	
} // PlaylistManagerReceiver
