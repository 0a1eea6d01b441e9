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
			// Worked out before currentPlaylist is replaced: playback switches only when nothing
			// is queued or the service already holds this playlist.
			boolean playThisPlaylist = this.activity.audioService != null && 
										(this.activity.audioService.getPlaylist() == null || 
											this.activity.audioService.getPlaylist().isSameAs(this.activity.currentPlaylist));
			
			// The user's current modes are applied to the loaded playlist, replacing the ones
			// stored with it.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			
			PlaylistMode playMode = this.activity.getPlaylistMode();
			
			Playlist playlist = Audio94052_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				this.activity.currentPlaylist = playlist;
				this.activity.currentPlaylist.setRepeatMode(repeatMode);
				this.activity.currentPlaylist.setPlaylistMode(playMode);
											
				// reload the playlist and the list view
				this.activity.loadPlaylist(this.activity.currentPlaylist);
				this.activity.loadListView(this.activity.getListView());
				
				this.activity.refreshTrackList();
							
				// select the current track
				this.activity.selectCurrentTrack();
				
				if (playThisPlaylist)
				{
					this.activity.audioService.setPlaylist(this.activity.currentPlaylist);
					this.activity.audioService.start();
				}
				
				// update the UI to reflect the correct PlaylistMode
				// and RepeatMode
				Audio94052.updateControls();
				this.activity.updatePlayModeUi();
				
				Audio94052.requestPositionUpdate();
				
				// if the audio is paused, fetch the audio position once
				if (this.activity.audioService != null && this.activity.isServiceBound() &&
						this.activity.audioService.getState() == PlayerState.Paused)
				{
					this.activity.updateAudioPosition();
				}
				
				// Rebuild the caches for Next and Previous tracks for the new playlist 
				Audio94052.rebuildTrackCaches();
			} // playlist != null
		} // if playlist loaded
		else if ("com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A playlist that is stale, missing or unreadable arrives here, not as an error.
			this.activity.onPlaylistNotLoaded();
		} // if playlist NOT loaded
		else if ("com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playThisPlaylist = this.activity.audioService != null && 
										(this.activity.audioService.getPlaylist() == null || 
											this.activity.audioService.getPlaylist().isSameAs(this.activity.currentPlaylist));
			
			RepeatMode repeat = this.activity.getRepeatMode();
			
			PlaylistMode playMode = this.activity.getPlaylistMode();
			
			Playlist playlist = Audio94052_PlaylistManager.getCurrentPlaylist(); 
			if (playlist != null)
			{				
				this.activity.currentPlaylist = playlist;
				this.activity.currentPlaylist.setRepeatMode(repeat);
				this.activity.currentPlaylist.setPlaylistMode(playMode);
											
				// reload the playlist and the list view
				this.activity.loadPlaylist(this.activity.currentPlaylist);
				this.activity.loadListView(this.activity.getListView());
				
				this.activity.refreshTrackList();
														
				if (playThisPlaylist)
				{
					this.activity.audioService.setPlaylist(this.activity.currentPlaylist);
					this.activity.audioService.start();
				}
				
				Audio94052.rebuildTrackCaches();
			}
			
			// Called even when no playlist is available so the expanding state in the UI always
			// ends.
			this.activity.onExpandingFinished();
		} // if playlist expanded
		else if (!"com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.OumKalthoum.Audio94052.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch (status)
				{
					
					// Only expansion errors need handling, to end the expanding state; other
					// failures are ignored.
					case ERROR_EXPANDING:
					{
						this.activity.onExpandingFinished();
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
