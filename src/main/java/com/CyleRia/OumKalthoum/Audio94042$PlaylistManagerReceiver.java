/*
 * Keeps the activity's playlist in step with the playlist manager service by reacting to its
 * broadcasts. On a load or an expansion it takes the playlist the manager holds statically, puts
 * the activity's current repeat and shuffle modes on it, and refreshes the list and mode
 * indicators. It hands that playlist to the audio service when the service holds none or the same
 * one. A playlist that was not loaded leads to an expansion, and the refresh progress is hidden
 * after an expansion or an ERROR_EXPANDING error.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} used to pick up on playlists loaded, expanded
 * or saved by the {@link Audio94042_PlaylistManager} service by tracking
 * its broadcasts.
 */
public class Audio94042$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/** 
	 * Creator. Sets a link to the outer Activity instance.
	 * 
	 * @param instance
	 * 			  Instance of the application activity whose playlist
	 * 			  and views this receiver updates.
	 */
	public Audio94042$PlaylistManagerReceiver(Audio94042 instance){
		this.owner = instance;
	}
	
	/** 
	 * Reference to the instance of {@link Audio94042 Audio94042} within
	 * whose context and lifespan this BroadcastReceiver operates.
	 */
	final Audio94042 owner;
	
	@Override
	public void onReceive(Context context, Intent inttnt) {
		String action = inttnt.getAction();

		if ("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// This is true only when the audio service exists and holds no playlist or one
			// matching the activity's playlist. It is checked before that playlist is replaced
			// below.
			boolean loaded = false;
			if (this.owner.audioService != null) {
				Playlist currentPlaylist = this.owner.audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.isSameAs(this.owner.playlist)) {
					loaded = true;
				}
			}
			// These modes are read before the swap, so the user's settings carry over to the new
			// list instead of the ones it was stored with.
			RepeatMode repeatMode = this.owner.getRepeatMode();
			PlayOrder playOrder = this.owner.getShuffleMode();
			
			Playlist newList = Audio94042_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				this.owner.playlist = newList;
				this.owner.playlist.setRepeatMode(repeatMode);
				this.owner.playlist.setPlayOrder(playOrder);
				this.owner.applyLoadedPlaylist(this.owner.playlist);
				this.owner.updateList(this.owner.getListView());
				this.owner.updateModeIndicators();
				// Only the load path saves the playlist again; the expansion path does not.
				this.owner.savePlaylist();
				if (loaded) {
					// The audio service is not null here, because loaded is only set once it was
					// checked.
					this.owner.audioService.setPlaylist(this.owner.playlist);
					this.owner.audioService.reset();
				}
				this.owner.updateSeekBar();
				// If this playlist's playback is paused, the time display blinks again, as in the
				// paused state.
				if (this.owner.audioService != null && this.owner.isCurrentPlaylistPlaying() && this.owner.audioService.getPlayerState() == PlayerState.Paused){
					this.owner.startTimeBlink();
				}
			}
			
		} else if ("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do.
		} else if ("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing, stale or unreadable saved playlist falls back to being built from
			// resource track data.
			this.owner.expandPlaylist();

		} else if ("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
			boolean loaded = false;
			if (this.owner.audioService != null) {
				Playlist currentPlaylist = this.owner.audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.isSameAs(this.owner.playlist)) {
					loaded = true;
				}
			}
			RepeatMode repeatMode = this.owner.getRepeatMode();
			PlayOrder playOrder = this.owner.getShuffleMode();
			
			Playlist newList = Audio94042_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				this.owner.playlist = newList;
				this.owner.playlist.setRepeatMode(repeatMode);
				this.owner.playlist.setPlayOrder(playOrder);
				this.owner.applyLoadedPlaylist(this.owner.playlist);
				this.owner.updateList(this.owner.getListView());
				this.owner.updateModeIndicators();
				if (loaded) {
					this.owner.audioService.setPlaylist(this.owner.playlist);
					this.owner.audioService.reset();
				}
			}
			// This runs even when the manager holds no playlist.
			this.owner.hideRefreshProgress();

		} else if ("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.ERROR".equals(action)) {

			String status = inttnt.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Enum valueOf throws IllegalArgumentException for a name that is not a
				// PlaylistStatus.
				switch (PlaylistStatus.valueOf(status)) {
				
				case ERROR_EXPANDING:
					this.owner.hideRefreshProgress();
					break;
					
				default:
					//No special handling or cleanup.
					break;

				}
			}
		}
	}
	
}
