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
    Audio95501.updatePlaybackUi();

    // A paused service is resumed as soon as it binds.
    if (player.audioService.getState() == PlayerState.Paused) {
      player.resumePlayback();
    }

    if ((player.playlist != null) && (player.audioService != null)) {
      final Playlist serviceList = player.audioService.getPlaylist();

      // The service takes our list when its own is empty or missing; if both have lists that
      // differ, ours is replaced by the service's.
      if ((serviceList == null) || (serviceList.size() == 0)) {
        player.audioService.setPlaylist(player.playlist);
        player.audioService.refresh();
        player.audioService.setStartIndex(Audio95501.getStartIndex());
      } else if (player.playlist.differsFrom(serviceList)) {
        // Adopt the service's playlist when it differs from ours
        player.playlist = serviceList;
        player.audioService.refresh();
        player.audioService.setStartIndex(Audio95501.getStartIndex());

        Audio95501.getStartIndex();

        // The adapter gets the service's list so the rows shown match playback.
        final PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(serviceList);
        }
      }

      Audio95501.getStartIndex();

      // Saved list and seek positions are restored only when this flag is set.
      if (player.needsInitialSeek) {
        player.restoreListPosition();
        player.restoreSeekPosition();
      }
    }

    player.onServiceReady();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // Only the flag is reset; the audioService field keeps the old reference.
    player.serviceConnected = false;
  }

  final Audio95501 player;
}
