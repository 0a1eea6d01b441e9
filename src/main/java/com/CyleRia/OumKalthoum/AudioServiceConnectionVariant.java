package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles the player's playlist with the service's on connect.
 */
final class AudioServiceConnectionVariant implements ServiceConnection {
  AudioServiceConnectionVariant(final Audio95501 player) {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {
    // We've bound to AudioService, cast the IBinder and get AudioService instance
    final ServiceBinder binder = (ServiceBinder) service;
    player.audioService = (AudioService) binder.getService();
    player.serviceConnected = true;

    player.updateSeekBar();

    // A paused player blinks its time right after bind.
    if (player.audioService.getPlayerState() == PlayerState.Paused) {
      player.startTimeBlink();
    }

    if ((player.playlist != null) && (player.audioService != null)) {
      final Playlist serviceList = player.audioService.getPlaylist();

      // The service takes our list when its own is empty or missing; if both hold the same
      // playlist, ours is replaced by the service's.
      if ((serviceList == null) || (serviceList.size() == 0)) {
        player.audioService.setPlaylist(player.playlist);
        player.audioService.reset();
        player.audioService.setAutoPlay(false);
      } else if (player.playlist.isSameAs(serviceList)) {
        // Adopt the service's playlist when it is the same playlist
        player.playlist = serviceList;
        player.audioService.reset();
        player.audioService.setAutoPlay(false);

        // The adapter gets the service's list so the rows shown match playback.
        final PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(serviceList);
        }
      }

      // The first start plays the first track once.
      if (player.needsInitialSeek) {
        player.playTrack(0);
        player.needsInitialSeek = false;
      }
    }

    player.updateModeIndicators();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // Only the flag is reset; the audioService field keeps the old reference.
    player.serviceConnected = false;
  }

  final Audio95501 player;
}
