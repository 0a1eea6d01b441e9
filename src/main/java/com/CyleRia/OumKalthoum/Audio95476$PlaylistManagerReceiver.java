package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
// BroadcastReceiver for the playlist broadcasts sent by the PlaylistManager
// service after loading, expanding or saving playlists.
//
public class Audio95476$PlaylistManagerReceiver extends BroadcastReceiver {

final Audio95476 activity;

//
// Constructor
//
public Audio95476$PlaylistManagerReceiver(final Audio95476 activity) {
  super();
  this.activity = activity;
}

//
// Handle results from the PlaylistManager.
//
public @Override void onReceive(final Context context, final Intent intent) {
  
  final String           action  = intent.getAction();
  final boolean          ok; 
  final RepeatMode       repeatMode;
  final PlayOrder        playOrder;
  final Playlist         playlist; // UI gets Playlist object from service 
  final String           statusName; 
  PlaylistStatus status; 
  
  // Broadcast actions reporting successful or failed load
  if ("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {


    // Hand the playlist to the service only when it plays no playlist or this one
    ok = (
           activity.audioService != null &&
          ((activity.audioService.getPlaylist() == null) ||
          (activity.audioService.getPlaylist().isSameAs(activity.playlist)))
         );

    // Preserve the user's settings on load
    repeatMode    = activity.getRepeatMode();
    playOrder     = activity.getPlaylistMode();
    
    // The PlaylistManager hands the playlist over through a static field
    playlist = Audio95476_PlaylistManager.getCurrentPlaylist();

    if (playlist != null) {
      activity.playlist = playlist;
      activity.playlist.setRepeatMode(repeatMode);
      activity.playlist.setPlayOrder(playOrder);

      activity.updateServicePlaylist(activity.playlist);

      activity.restoreListState(activity.getListView());

      activity.updateModeIndicators();


      // Only loading saves the playlist here; the expand path relies on SAVE_AFTER_EXPANDING.
      activity.savePlaylist();

      if (ok) {

        // ok already implies audioService was not null when the check was made.
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.reset();
      }

      activity.updateSeekBar();
      
      if (activity.audioService != null &&
          activity.isPlayingPlaylist()) {
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
          activity.startTimeBlinking();
        }
      }
    }
  }


  //
  // PlaylistManager reports unable to load playlist
  //
  else if ("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

    activity.expandPlaylist();    
  }
 
  else if ("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    
    // Hand the playlist to the service only when it plays no playlist or this one
    ok = (
         activity.audioService != null                   &&
        ((activity.audioService.getPlaylist() == null)    ||
        (activity.audioService.getPlaylist().isSameAs(activity.playlist)))
       );

    // Preserve the user's settings for repeat-mode and play-order
    repeatMode    = activity.getRepeatMode();
    playOrder     = activity.getPlaylistMode();

    // The PlaylistManager hands the playlist over through a static field
    playlist = Audio95476_PlaylistManager.getCurrentPlaylist();

    if (playlist != null) {

      activity.playlist = playlist;
      activity.playlist.setRepeatMode(repeatMode);
      activity.playlist.setPlayOrder(playOrder);

      activity.updateServicePlaylist(activity.playlist);

      activity.restoreListState(activity.getListView());

      activity.updateModeIndicators();


      if (ok) {

        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.reset();
      }
    }

    // Runs even when no playlist was handed over, so the progress indicator never stays visible.
    activity.hideRefreshProgress();

  }

  // Only the error broadcast needs a UI update, PLAYLIST_SAVED is ignored
  else if ("com.CyleRia.OumKalthoum.Audio95476.PlaylistManager.broadcast.ERROR".equals(action)) {
    
    statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
    if (statusName != null) {
        // valueOf throws if the status name does not match a PlaylistStatus constant.
        status = PlaylistStatus.valueOf(statusName);
        switch(status) {
        // Only a failed expansion clears the refresh progress; every other error status is
        // ignored.
        case ERROR_EXPANDING: activity.hideRefreshProgress();
                              break;
        default:
        }
    }
  }
}

}
