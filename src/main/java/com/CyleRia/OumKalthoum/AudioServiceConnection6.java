package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the player and lines up the two playlists on connect.
 */
final class AudioServiceConnection6 implements ServiceConnection {
  AudioServiceConnection6(final Audio95500 player) {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {
    // We've bound to AudioService, cast the IBinder and get AudioService instance
    final ServiceBinder binder = (ServiceBinder) service;
    player.audioService = (AudioService) binder.getService();
    player.bound = true;

    player.refreshPlayerUi();

    // A paused player blinks its time right after bind.
    if (player.audioService.getPlayerState() == PlayerState.Paused) {
      player.startBlinking();
    }

    if ((player.playlist != null) && (player.audioService != null)) {
      final Playlist serviceList = player.audioService.getPlaylist();

      // An empty or missing service playlist is filled from ours; otherwise the service's list
      // is adopted when it is the same playlist.
      if ((serviceList == null) || (serviceList.size() == 0)) {
        player.audioService.setPlaylist(player.playlist);
        player.audioService.reset();
        player.audioService.setAutoPlay(false);
      } else if (player.playlist.isSameAs(serviceList)) {
        // Adopt the service's playlist when it is the same playlist
        player.playlist = serviceList;
        player.audioService.reset();
        player.audioService.setAutoPlay(false);
        final PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(serviceList);
        }
      }

      // The first start plays the first track once.
      if (player.firstLoad) {
        player.playTrack(0);
        player.firstLoad = false;
      }
    }

    player.updateModeIndicators();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // Only the bound flag is cleared; the audioService reference stays set after disconnection.
    player.bound = false;
  }

  final Audio95500 player;
}
