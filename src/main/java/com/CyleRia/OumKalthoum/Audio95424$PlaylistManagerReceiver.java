/*
 * Applies playlist manager broadcasts to the activity. On PLAYLIST_LOADED or PLAYLIST_EXPANDED it
 * adopts the manager's static current playlist and reapplies the activity's repeat and play-order
 * settings. It also refreshes the service copy, the list and the mode indicators.
 * PLAYLIST_NOT_LOADED falls back to expandPlaylist, and an ERROR whose status is ERROR_EXPANDING
 * hides the progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95424$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio95424 activity;

  public Audio95424$PlaylistManagerReceiver(Audio95424 audio) {
    activity = audio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // && binds tighter than ||, so the service is left alone when it is missing or already holds
      // a playlist that differs from the activity's current one. The check runs before
      // activity.playlist is replaced.
      if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
        updateService = false;
      }
      // Modes are read from the activity before the swap, so the activity's settings replace those
      // the loaded playlist carried.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
      Playlist playlist = Audio95424_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        activity.updateServicePlaylist(activity.playlist);
        activity.updateList(activity.getListView());
        activity.updateModeIndicators();
        // Only the loaded branch stores the playlist through the activity; the expanded branch
        // does not call savePlaylist.
        activity.savePlaylist();
        if (updateService) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }
        activity.refreshPlaybackUi();
        // Restarts the time blink when the refreshed UI belongs to a paused player that is playing
        // this playlist.
        if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
          activity.startTimeBlink();
        }
      }
    }
    else if ("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      activity.expandPlaylist();
    }
    else if ("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
        updateService = false;
      }
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
      Playlist playlist = Audio95424_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        activity.updateServicePlaylist(activity.playlist);
        activity.updateList(activity.getListView());
        activity.updateModeIndicators();
        if (updateService) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }
      }
      // Runs even when no current playlist was found, so the progress indicator is hidden after
      // every PLAYLIST_EXPANDED broadcast.
      activity.hideProgress();
    }
    else if (!"com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.ERROR".equals(action)) {
      String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
      if (status != null) {
        // valueOf throws IllegalArgumentException for text that is not a PlaylistStatus name.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus) {
          case ERROR_EXPANDING:
            activity.hideProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
