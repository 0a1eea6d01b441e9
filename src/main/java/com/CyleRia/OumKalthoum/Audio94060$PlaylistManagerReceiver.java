package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94060$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio94060 activity;

  public Audio94060$PlaylistManagerReceiver(Audio94060 audio) {
    activity = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    
    // These action strings name Audio94060, while the manager shown broadcasts under Audio94058;
    // they match only if the registered filter and sender use the same prefix.
    if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Hand the new playlist to the service only if it has none or holds the current one.
      boolean doLoadOg = !(activity.audioService == null
          || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist));
      // Read before activity.playlist is replaced, so the user's current repeat mode and play
      // order carry over to the loaded list.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlayOrder();
            
      Playlist loadedPlaylist = Audio94060_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        
        activity.setAlarmListContainer(activity.playlist);
        activity.setupListView(activity.getListView());
        
        activity.populatePlaylistView();
        
        activity.refreshPlaylistView();

        // Playback starts automatically only when doLoadOg was computed as true, before the
        // replacement.
        if (doLoadOg) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.play();
        }
        Audio94060.startUpdateUiTimer();
        activity.updateSeekBar();
        Audio94060.startUpdateSeekBarTimer();
        if (activity.audioService != null && activity.isServiceBound() && activity.audioService.getState() == PlayerState.Paused) {
          activity.updateMediaButtons();
        }
        Audio94060.updatePlaylistView();
      }
    }
    else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      activity.showLoadError();
    }
    else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean doLoadOg = !(activity.audioService == null
          || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist));
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlayOrder();

      Playlist expandedPlaylist = Audio94060_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null) {
        activity.playlist = expandedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        
        activity.setAlarmListContainer(activity.playlist);
        activity.setupListView(activity.getListView());
        activity.populatePlaylistView();
  
        if (doLoadOg) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.play();
        }
        
        Audio94060.updatePlaylistView();
      }
      // Hidden even if no expanded playlist is found, so the progress indicator cannot remain on
      // screen.
      activity.hideProgress();
    }
    else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      //nop
    }
    else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.ERROR".equals(action)) {
      final String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // valueOf throws if the STATUS extra does not name a PlaylistStatus constant.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
          // Only an expansion error needs UI cleanup; all other errors are ignored here.
          case ERROR_EXPANDING: {
            activity.hideProgress();
            break;
          }
          default: {
            break;
          }
        }
      }
    }
  }
}
