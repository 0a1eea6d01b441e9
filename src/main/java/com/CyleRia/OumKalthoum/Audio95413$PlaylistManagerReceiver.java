/*
 * Updates the player screen when playlist jobs finish: after a load or expansion it takes the
 * playlist from the manager's static currentPlaylist, reapplies the screen's repeat mode and play
 * order, rebinds the list and, when the service was on this playlist or had none, hands the new
 * object to the service. A failed load starts an expansion instead, and an expansion error hides
 * the expansion progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives messages from the PlaylistManager that loads and expands 
    // cached playlist objects. 
    public class Audio95413$PlaylistManagerReceiver extends BroadcastReceiver{
        /**
         * Activity whose playlist, list and service link are updated; set once in the constructor.
         */
        final Audio95413 player;
        
        public Audio95413$PlaylistManagerReceiver(Audio95413 player) { 
            super();
            this.player = player; 
        }
        
        @Override
        public void onReceive(Context ctx, Intent data) {
            String action = data.getAction();      
            
            if ( "com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {                
                // Computed before player.playlist is replaced, because isSameAs must compare the
                // service's playlist with the old one; true when the service holds no playlist or
                // the one on screen, false when there is no service.
                boolean stateIsSaved = 
                 ( player.audioService != null 
                  && ( player.audioService.getPlaylist() == null 
                    || player.audioService.getPlaylist()
                                .isSameAs(player.playlist) ) ); 
                
                // Repeat mode and play order are read from the screen before the swap, so the
                // user's current settings override those stored with the loaded playlist.
                RepeatMode repeatMode = player.getRepeatMode();
                PlayOrder playOrder = player.getPlayOrder();
                Playlist p = Audio95413_PlaylistManager.getCurrentPlaylist();
                
                if ( p != null ) { 
                    // reapply display playlist settings and other settings             
                    player.playlist = p;
                    player.playlist.setRepeatMode(repeatMode); 
                    player.playlist.setPlayOrder(playOrder);
                    
                    player.syncServicePlaylist(player.playlist); 
                    player.bindList(player.getListView());
                    player.updateModeIndicators();
                    // Only the load path saves the activity's playlist; the expansion path below
                    // does not.
                    player.savePlaylist();
                                              
                    // restore state of music player service                
                    if ( stateIsSaved ) {                      
                        // Hands the new playlist to the service, so playback continues with the
                        // loaded object.
                        player.audioService
                             .setPlaylist(player.playlist);
                        player.audioService
                             .reset();
                    }
                    
                    player.refreshControls();
                    
                    // A service paused on this playlist gets the blinking time display back after
                    // the refresh.
                    if ( player.audioService != null 
                     && player.isServiceOnThisPlaylist() 
                     && player.audioService
                              .getPlayerState()
                             == PlayerState.Paused ) {
                        player.startTimeBlink();
                    }
                }
            }
            else if ( "com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
                // A playlist that could not be loaded, whatever the reported status, is rebuilt by
                // expansion.
                player.expandPlaylist();
            }
            else if ( "com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {                        
                boolean stateIsSaved = 
                 ( player.audioService != null 
                  && ( player.audioService.getPlaylist() == null 
                    || player.audioService.getPlaylist()
                                .isSameAs(player.playlist) ) ); 
                
                RepeatMode repeatMode = player.getRepeatMode();
                PlayOrder playOrder = player.getPlayOrder();
                // Same steps as for a load, without the save and the paused check.
                Playlist p = Audio95413_PlaylistManager.getCurrentPlaylist();
                
                if ( p != null ) { 
                    // reapply display playlist settings and other settings             
                    player.playlist = p;
                    player.playlist.setRepeatMode(repeatMode); 
                    player.playlist.setPlayOrder(playOrder);
                                      
                    player.syncServicePlaylist(player.playlist); 
                    player.bindList(player.getListView());
                    player.updateModeIndicators();
                    
                    // restore state of music player service                
                    if ( stateIsSaved ) {                      
                        player.audioService
                             .setPlaylist(player.playlist);
                        player.audioService
                             .reset();
                    }
                }
                
                // Runs even when no playlist is available, so the progress indicator is hidden
                // after every EXPANDED broadcast.
                player.hideExpandProgress(); 
            }
            else if ( "com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
                // nothing to do 
            }
            else if ( "com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.ERROR".equals(action) ) { 
                String value = data.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS"); 
                
                if ( value != null ) { 
                    // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // changes the screen, and other failures such as load or save errors are
                    // ignored here.
                    PlaylistStatus status = PlaylistStatus.valueOf(value); 
                    
                    switch (status) {
                    case ERROR_EXPANDING: 
                        // refresh button state for playlist expansion. 
                        player.hideExpandProgress();
                        break; 
                        
                    default: 
                        break; 
                    }
                }
            }
        }
    }
