/*
 * Applies playlist manager broadcasts to the owner screen. On a loaded or expanded playlist it
 * takes the manager's static current playlist and reapplies the owner's repeat mode and play
 * order. It then syncs the playlist, rebuilds the list and indicators, and hands it to the audio
 * service only when the service has no playlist or the owner's previous one. A not-loaded
 * broadcast starts an expansion instead, so a load that yields no playlist is followed by building
 * one.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95417$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio95417 owner;
		
		public Audio95417$PlaylistManagerReceiver(Audio95417 owner) {
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Hand the playlist to the player unless it plays another playlist
				boolean playerChangePlaylist = 
						owner.audioService != null &&
						(owner.audioService.getPlaylist() == null ||
						owner.audioService.getPlaylist().isSameAs(owner.playlist));
					
				RepeatMode repeatMode = owner.getRepeatMode();
				PlayOrder playOrder = owner.getPlaylistMode();
	                		            	
				Playlist loadedPlaylist = Audio95417_PlaylistManager.getCurrentPlaylist();
				
				if (loadedPlaylist != null) {
					// playerChangePlaylist was computed before this assignment, so isSameAs
					// compared the service's playlist with the one being replaced. Moving that
					// check below would compare against the new playlist instead.
					owner.playlist = loadedPlaylist;
					// The repeat mode and play order read from the owner beforehand override those
					// stored with the loaded playlist.
					owner.playlist.setRepeatMode(repeatMode);
					owner.playlist.setPlayOrder(playOrder);
	
					owner.syncServicePlaylist(owner.playlist);
					
				    owner.populatePlaylistView(owner.getListView());
				    owner.updateIndicators();
				    
				    // Only the loaded branch saves the playlist through the owner; the expanded
				    // branch does not.
				    owner.savePlaylist();
	    	                		
				    if (playerChangePlaylist) {
				    	owner.audioService.setPlaylist(owner.playlist);
				    	owner.audioService.reset();
				    }
					
				    owner.updateSeekBar();
				    // A paused player gets its playback checker restarted, as the audio service
				    // receiver does for a Paused state.
				    if (owner.audioService != null && owner.isPlayingPlaylist() && owner.audioService.getPlayerState() == PlayerState.Paused) {
				    	owner.startPlaybackChecker();
				    }
				}
			}
			else if ("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// status will have been persisted to SharedPreferences
				owner.expandPlaylist();
			}
			else if ("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playerChangePlaylist = 
						owner.audioService != null &&
						(owner.audioService.getPlaylist() == null ||
						owner.audioService.getPlaylist().isSameAs(owner.playlist));
				
	            RepeatMode repeatMode = owner.getRepeatMode();		                		            	
	            PlayOrder playOrder = owner.getPlaylistMode();
			                	    	
	            Playlist expandedPlaylist = Audio95417_PlaylistManager.getCurrentPlaylist();
									
				if (expandedPlaylist != null) {
					owner.playlist = expandedPlaylist;
					owner.playlist.setRepeatMode(repeatMode);
					owner.playlist.setPlayOrder(playOrder);
										
					owner.syncServicePlaylist(owner.playlist);
					owner.populatePlaylistView(owner.getListView());
					owner.updateIndicators();
		    	    if (playerChangePlaylist) {
		    	    	owner.audioService.setPlaylist(owner.playlist);
		    	    	owner.audioService.reset();
		    	    }
				}
			    
		    	// The refresh progress is hidden even when no expanded playlist is available.
		    	owner.hideRefreshProgress();
	    	    
			}
			else if ("com.CyleRia.OumKalthoum.Audio95417.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
				
				if (status != null) {
				
					// valueOf throws unless the STATUS extra is a PlaylistStatus name.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
		    		
		    		// Only ERROR_EXPANDING has an effect, hiding the refresh progress;
		    		// cancellations and every other status leave the screen unchanged.
		    		switch (playlistStatus) {
		    		
		    		case CANCELLED_EXPANDING:
		    		case CANCELLED_LOADING:
			    		break;
		    			
	    			case ERROR_EXPANDING:
			    		owner.hideRefreshProgress();
		    			break;
		    		
		    		case ERROR_LOADING:
			    		break;
		    			
					case ERROR_SAVING:
			    		break;
			    		
					case EXPANDED:
						break;
			    		
					case EXPANDING:
						break;
			    		
					case FRESH:
						break;
			    		
					case LOADING:
						break;
			    		
					case NOT_FOUND:
						break;
			    		
					case SAVED:
						break;
			    		
					case SAVING:
				    	break;
			    		
					case STALE:
				    	break;
			    		
					case UNKNOWN:
					default:
			    		break;			    			
		    		}		    				
				}
			}
			
		}
}
