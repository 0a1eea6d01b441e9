/*
 * Reacts to the playlist manager's broadcasts for its owner. A loaded or expanded playlist keeps
 * the owner's shuffle and repeat modes and is installed in the owner and its list, and possibly in
 * the audio service. A failed load falls back to expanding a playlist from resources. The
 * refreshing indicator is hidden when an expansion ends or fails.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94047$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio94047 owner;
	
    public Audio94047$PlaylistManagerReceiver(Audio94047 audio94047) {
		super();
		this.owner = audio94047;
	}
	public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if ("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
        	// Computed before owner.playlist is replaced, so it compares the service's playlist
        	// with the owner's old one: the service takes the new list only if it had none or was
        	// playing that same list.
        	boolean switchPlaylist = (this.owner.audioService != null) 
        			&& ((this.owner.audioService.getPlaylist() == null) 
        			|| (this.owner.audioService.getPlaylist().isSameAs(this.owner.playlist))); 
        	
            // Read before the playlist is replaced, so the user's shuffle and repeat choices carry
            // over to the new one.
            PlayOrder shuffleMode = this.owner.getShuffleMode();
            RepeatMode repeatMode = this.owner.getRepeatMode();
            Playlist playlist = Audio94047_PlaylistManager.getPlaylist();
            if (playlist != null) {
            	this.owner.playlist = playlist;
            	this.owner.playlist.setPlayOrder(shuffleMode);
            	this.owner.playlist.setRepeatMode(repeatMode);
            	Audio94047.syncServicePlaylist(this.owner, this.owner.playlist);
            	Audio94047.reloadList(this.owner, this.owner.getListView());
            	Audio94047.refreshModeIcons(this.owner);
            	this.owner.savePlaylist();

            	// reset() follows setPlaylist so the service restarts on the new list.
            	if (switchPlaylist) {
                	this.owner.audioService.setPlaylist(this.owner.playlist);            		
                	this.owner.audioService.reset();
                }
                this.owner.updateSeekBar();
            	if (this.owner.audioService != null && this.owner.isPlayingPlaylist()) {
        			if (this.owner.audioService.getPlayerState() == PlayerState.Paused) {
        			 	Audio94047.startBlink(this.owner);
        			}
        			
        		}
            }
        }
        else if ("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// When no usable file exists, for example a stale or missing one, the playlist is
        	// rebuilt from resources instead.
        	this.owner.expandPlaylist();
        }
        else if ("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
        	boolean switchPlaylist = (this.owner.audioService != null) 
        			&& ((this.owner.audioService.getPlaylist() == null) 
        			|| (this.owner.audioService.getPlaylist().isSameAs(this.owner.playlist))); 
        	
            PlayOrder shuffleMode = this.owner.getShuffleMode();
            RepeatMode repeatMode = this.owner.getRepeatMode();
            Playlist playlist = Audio94047_PlaylistManager.getPlaylist();
            if (playlist != null) {
            	this.owner.playlist = playlist;
            	this.owner.playlist.setPlayOrder(shuffleMode);
            	this.owner.playlist.setRepeatMode(repeatMode);
            	Audio94047.syncServicePlaylist(this.owner, this.owner.playlist);
            	Audio94047.reloadList(this.owner, this.owner.getListView());
            	Audio94047.refreshModeIcons(this.owner);
            	if (switchPlaylist) {
                	this.owner.audioService.setPlaylist(this.owner.playlist);
                	this.owner.audioService.reset();
                }
            }
    		// Runs even when no playlist was returned, so the refreshing indicator never stays up
    		// after an expansion finishes.
    		this.owner.hideRefreshing(); 
        }
        else if ("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        }
        else if ("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
        	if (statusName != null) {
        		// valueOf throws on an unknown name; only ERROR_EXPANDING leads to action, and it
        		// hides the refreshing indicator.
        		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
        		switch (playlistStatus) {
                    case ERROR_EXPANDING:
			    		this.owner.hideRefreshing();  
			    		break;
                    default:
                        break;
        		}
        		
        	}
			
		}
    }
}
