/*
 * Responds to the playlist manager's broadcasts. On LOADED or EXPANDED it adopts the manager's
 * current playlist while keeping the owner's repeat and shuffle modes, then refreshes the audio
 * service, the list and the mode indicators. NOT_LOADED falls back to expansion, and an ERROR
 * whose status is ERROR_EXPANDING hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95419$PlaylistManagerReceiver extends BroadcastReceiver {
  
  final Audio95419 owner;

  public Audio95419$PlaylistManagerReceiver(Audio95419 owner) {
    super();
    this.owner = owner;
  }


  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    
    if ("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Must be computed before owner.playlist is replaced, because isSameAs compares against the
      // old playlist. It is true when the service has no playlist or holds one the same as the
      // owner's.
      boolean wasPlaying = 
              (owner.audioService != null && 
                (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist)));
      
      // Read before the swap, so the new playlist inherits the user's current repeat and shuffle
      // settings.
      RepeatMode repeatMode = owner.getRepeatMode();
      PlayOrder playOrder = owner.getShuffleMode();
      
      Playlist playlist = Audio95419_PlaylistManager.getCurrentPlaylist();

      if (playlist != null) {
        owner.playlist = playlist;
        
        owner.playlist.setRepeatMode(repeatMode);
        owner.playlist.setPlayOrder(playOrder);
        
        owner.updateServicePlaylist(owner.playlist);
        owner.populateList(owner.getListView());

        owner.updateModeIndicators();
        
        // Only the loaded path saves here; the expanded path does not.
        owner.savePlaylist();
        
        if (wasPlaying) {
          owner.audioService.setPlaylist(owner.playlist);
          owner.audioService.reset();
        }
        
        owner.updateSeekBar();

        if (owner.audioService != null && owner.isPlayingThisPlaylist()) {
          if (owner.audioService.getPlayerState() == PlayerState.Paused) {
            owner.startTicker();
          }
        }
      }
    }
    else if ("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // A stale, missing or unreadable file leads to rebuilding the playlist through expansion.
      owner.expandPlaylist();
    }
    else if ("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean wasPlaying = 
              (owner.audioService != null && 
                (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist)));
            
      RepeatMode repeatMode = owner.getRepeatMode();
      PlayOrder playOrder = owner.getShuffleMode();
      
      Playlist playlist = Audio95419_PlaylistManager.getCurrentPlaylist();

      if (playlist != null) {
        owner.playlist = playlist;
        
        owner.playlist.setRepeatMode(repeatMode);
        owner.playlist.setPlayOrder(playOrder);
        
        owner.updateServicePlaylist(owner.playlist);
        owner.populateList(owner.getListView());
        
        owner.updateModeIndicators();
        
        if (wasPlaying) {
          owner.audioService.setPlaylist(owner.playlist);
          owner.audioService.reset();
        }
      }

      // Runs even when getCurrentPlaylist returns null, so the progress indicator is always hidden
      // after an expansion broadcast.
      owner.hideRefreshProgress();
    }
    else if ("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

    }    
    else if ("com.CyleRia.OumKalthoum.Audio95419.PlaylistManager.broadcast.ERROR".equals(action)) {
      String sStatus = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
      
      if (sStatus != null) {
        // valueOf requires the STATUS extra to be the name of a PlaylistStatus constant.
        PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
        
        switch (status) {
          case ERROR_EXPANDING:
            owner.hideRefreshProgress();
            break;
            
          default:
            break;
        }
      }
    }
  }
}
