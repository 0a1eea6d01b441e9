/*
 * Wires the Audio94056 player to the audio service once bound: it stores the service, refreshes
 * the seek bar, starts blinking if playback is paused, and reconciles the two playlists. Whenever
 * a playlist is adopted or handed over, the service is reset with auto-play off, so binding does
 * not start playback by itself. A non-empty service playlist of another album is left untouched.
 * Mode indicators are updated last, even when the player has no playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlayerServiceConnection
    implements ServiceConnection {

    final Audio94056 player;

    AltPlayerServiceConnection(Audio94056 audio94056) {
        player = audio94056;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceConnected = true;
        player.refreshSeekBar();
        // Only the Paused state starts blinking here.
        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            player.startBlinking();
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // A non-empty service playlist of this album replaces ours; an empty one is replaced
            // with ours.
            if (playlist != null && playlist.size() != 0) {
                if (player.playlist.isSameAs(playlist)) {
                    // Adopting the service's instance makes the player, the service and the list
                    // adapter share one playlist object.
                    player.playlist = playlist;
                    player.audioService.reset();
                    player.audioService.setAutoPlay(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) player.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reset();
                player.audioService.setAutoPlay(false);
            }
            // The first start plays the first track once.
            if (player.needsInitialScroll) {
                player.playTrack(0);
                // Cleared after playing so a later reconnect does not restart track 0.
                player.needsInitialScroll = false;
            }
        }
        player.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its last reference.
        player.serviceConnected = false;
    }
}
