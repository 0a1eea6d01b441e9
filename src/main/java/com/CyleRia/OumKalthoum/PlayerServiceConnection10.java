package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection10 implements ServiceConnection {
    final Audio94055 player;

    PlayerServiceConnection10(Audio94055 audio) {
        player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        Audio94055.refreshStatus();
        if (player.audioService.getState() == PlayerState.Paused) {
            Audio94055.setPausedState(player);
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // An empty or missing service playlist is replaced with ours; a non-empty different
            // one replaces ours and the adapter.
            if (playlist != null && playlist.size() != 0) {
                if (player.playlist.isDifferent(playlist)) {
                    player.playlist = playlist;
                    player.audioService.refresh();
                    player.audioService.setPosition(Audio94055.getSavedPosition());
                    Audio94055.getSavedPosition();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) player.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setPosition(Audio94055.getSavedPosition());
            }
            Audio94055.getSavedPosition();
            // Saved state and scroll are restored only while the initial load flag is set.
            if (player.initialLoad) {
                Audio94055.restoreState(player);
                Audio94055.scrollToSavedPosition(player);
            }
        }
        // Runs on every connect, even when no playlist was set.
        Audio94055.onAudioServiceReady(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        player.serviceBound = false;
    }
}
