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
        // Assumes the binder is a ServiceBinder; any other type throws ClassCastException.
        player.audioService = (AudioService) ((ServiceBinder) binder).a();
        player.bound = true;
        player.refreshPlaybackUi();
        Audio95424.syncState();
        // A paused service gets its paused display restored before the playlist is matched.
        if (player.audioService.u() == PlayerState.Paused) {
            Audio95424.restorePausedState(player);
        }
        if (player.playlist != null && player.audioService != null) {
            // Check if service already has playlist before resetting
            Playlist existing = player.audioService.t();
            // A service that already holds a non-empty playlist keeps it when it matches ours, so
            // playback is not reset.
            if (existing != null && existing.c() != 0) {
                if (player.playlist.a(existing)) {
                    // Adopts the service's instance so the list and the service share one
                    // playlist.
                    player.playlist = existing;
                    player.audioService.b();
                    player.audioService.c(Audio95424.currentPlayOrder());
                    Audio95424.currentPlayOrder();
                    PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null) {
                        adapter.a(player.playlist);
                    }
                }
            } else {
                player.audioService.a(player.playlist);
                player.audioService.b();
                player.audioService.c(Audio95424.currentPlayOrder());
            }
            Audio95424.currentPlayOrder();
            // Saved list and scroll positions are restored only after the playlist is settled.
            if (player.restoreScrollPending) {
                Audio95424.restoreListPosition(player);
                Audio95424.restoreScrollPosition(player);
            }
        }
        Audio95424.onConnectionReady(player);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService still refers to the old service.
        player.bound = false;
    }
}
