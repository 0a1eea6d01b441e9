/*
 * Replaces the owning activity's playlist when a load or expand finishes. The user's repeat and
 * shuffle modes are carried over, the new playlist is pushed to the service and the list, and the
 * refresh progress is hidden after an expand. A failed load starts an expand instead, and an ERROR
 * broadcast matters only when its status is ERROR_EXPANDING. The playlist itself comes from
 * Audio95479_PlaylistManager, since the broadcast carries none.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /** Broadcast receiver that notifies of important PlaylistManager status events (loading, expanding, errors). */
    public class Audio95479$PlaylistManagerReceiver extends BroadcastReceiver {
    	
    	final Audio95479 owner;
    	
    	public Audio95479$PlaylistManagerReceiver(Audio95479 audioActivity) {
    		super();
    		this.owner = audioActivity;
    	}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before owner.playlist is replaced: the service is reset when it has no
				// playlist or holds one matching the old playlist, so this comparison must see the
				// old one.
				boolean resetAudioService =    
						this.owner.audioService != null
						&& (   this.owner.audioService.getPlaylist() == null
							|| this.owner.audioService.getPlaylist().isSameAs(
									this.owner.playlist));
				// playlist has been loaded
				RepeatMode savedRepeatMode = this.owner.getRepeatMode();
				// Both modes are read from the owner before the swap and then applied to the new
				// playlist.
				PlayOrder savedShuffleMode = this.owner.getShuffleMode();
				Playlist playlist =
						Audio95479_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					
					this.owner.playlist = 
							playlist;
					this.owner.playlist
							.setRepeatMode(savedRepeatMode);
					this.owner.playlist
							.setPlayOrder(savedShuffleMode);
					
					this.owner.updateServicePlaylist(this.owner.playlist);
					this.owner.updateList(this.owner.getListView());
					this.owner.updateModeIndicators();
					
					//  Save the playlist...
					this.owner.savePlaylist();
					
					// Runs only in the case decided before the swap, and after the owner's
					// playlist, list and indicators are updated.
					if (resetAudioService) {
						this.owner.audioService.setPlaylist(
								this.owner.playlist);
						this.owner.audioService.reset();
					}
					
					this.owner.updateSeekBar();
					// A paused player gets its blinking indicator back after the refresh.
					if (   this.owner.audioService != null
						&& this.owner.isPlayingPlaylist()
						&& this.owner.audioService.getPlayerState() == PlayerState.Paused ) {
						this.owner.startBlinking();
					}
				}
			}
			else if ("com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A load that returned nothing falls back to expanding the playlist.
				this.owner.expandPlaylist();
			}
			else if ("com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as for a load, except that the playlist is not saved here.
				boolean resetAudioService =    
						this.owner.audioService != null
						&& (   this.owner.audioService.getPlaylist() == null
							|| this.owner.audioService.getPlaylist().isSameAs(
									this.owner.playlist));
				// playlist has been expanded
				RepeatMode savedRepeatMode = this.owner.getRepeatMode();
				PlayOrder savedShuffleMode = this.owner.getShuffleMode();
				Playlist playlist =
						Audio95479_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					
					this.owner.playlist = 
							playlist;
					this.owner.playlist
							.setRepeatMode(savedRepeatMode);
					this.owner.playlist
							.setPlayOrder(savedShuffleMode);
					
					this.owner.updateServicePlaylist(this.owner.playlist);
					this.owner.updateList(this.owner.getListView());
					this.owner.updateModeIndicators();
					
					if (resetAudioService) {
						this.owner.audioService.setPlaylist(
								this.owner.playlist);
						this.owner.audioService.reset();
					}
				}
				
				// Outside the null check, so the indicator is hidden whether or not a playlist
				// came back.
				this.owner.hideRefreshProgress();
			}
			else if ("com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// nothing to do
			}
			else if ("com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = 
						intent.getStringExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				if (null != statusName) {
					PlaylistStatus status =
							PlaylistStatus.valueOf(
									statusName);
					// Only a failed expand hides the refresh progress; other error statuses are
					// ignored here.
					switch (status) {
					case ERROR_EXPANDING:
						this.owner.hideRefreshProgress();
						break;
						
					default:
						break;
					}
				}
			}
		}
    	
    }
