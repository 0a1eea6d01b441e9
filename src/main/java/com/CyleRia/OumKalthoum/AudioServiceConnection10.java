/*
 * Binds the player screen to the playback service. On connect it stores the service, marks it
 * bound, refreshes the controls and starts the time blink if playback is paused. It then
 * reconciles player.playlist with any playlist the service already holds and leaves autoplay off.
 * On disconnect it only clears the bound flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service binder connection. */
final class AudioServiceConnection10 implements ServiceConnection {
    private final Audio95424 player;

    AudioServiceConnection10(Audio95424 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder that wraps an AudioService, or this cast throws
        // ClassCastException.
        player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        player.bound = true;
        player.refreshPlaybackUi();
        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            player.startTimeBlink();
        }
        if (player.playlist != null && player.audioService != null) {
            // Check if service already has playlist before resetting
            Playlist existing = player.audioService.getPlaylist();
            // If the service already has a non-empty playlist, the local one is never pushed. When
            // the two match, the player adopts the service's copy; when they differ, both are left
            // as they are. If the service has a null or empty playlist, it gets the local playlist
            // instead.
            if (existing != null && existing.size() != 0) {
                if (player.playlist.isSameAs(existing)) {
                    // After this, the player, the adapter and the service all hold the same
                    // playlist object.
                    player.playlist = existing;
                    player.audioService.reset();
                    player.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(player.playlist);
                    }
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reset();
                player.audioService.setAutoPlay(false);
            }
            // A pending restore plays track 0 once and then clears the flag, so a later reconnect
            // does not play it again.
            if (player.restoreScrollPending) {
                player.playTrack(0);
                player.restoreScrollPending = false;
            }
        }
        player.updateModeIndicators();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        player.bound = false;
    }
}
