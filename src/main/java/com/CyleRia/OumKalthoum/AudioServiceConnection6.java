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
    Audio95500.updatePlaybackUi();

    // A service found paused is resumed as soon as the player binds.
    if (player.audioService.getState() == PlayerState.Paused) {
      player.resumePlayback();
    }

    if ((player.playlist != null) && (player.audioService != null)) {
      final Playlist serviceList = player.audioService.getPlaylist();

      // An empty or missing service playlist is filled from ours; otherwise the service's list
      // wins whenever the two differ.
      if ((serviceList == null) || (serviceList.size() == 0)) {
        player.audioService.setPlaylist(player.playlist);
        player.audioService.refresh();
        player.audioService.setStartIndex(Audio95500.getStartIndex());
      } else if (player.playlist.differsFrom(serviceList)) {
        // Adopt the service's playlist when it differs from ours
        player.playlist = serviceList;
        player.audioService.refresh();
        player.audioService.setStartIndex(Audio95500.getStartIndex());

        Audio95500.getStartIndex();

        final PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(serviceList);
        }
      }

      Audio95500.getStartIndex();

      // Saved list and seek positions are restored only while this flag is set.
      if (player.firstLoad) {
        player.restoreListPosition();
        player.restoreSeekPosition();
      }
    }

    player.onServiceReady();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // Only the bound flag is cleared; the audioService reference stays set after disconnection.
    player.bound = false;
  }

  final Audio95500 player;
}
