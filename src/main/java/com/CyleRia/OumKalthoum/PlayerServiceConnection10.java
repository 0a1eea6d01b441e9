/*
 * On bind, stores the audio service in Audio94055, marks it bound and syncs the seek bar, then
 * reconciles playlists. A non-empty service playlist equal to ours is adopted; an empty or missing
 * one receives ours; in both cases the service is reset with auto-play off. A non-empty service
 * playlist that differs is left alone. Mode indicators update last.
 */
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
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            player.startProgressTicker();
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (player.playlist.isSameAs(playlist)) {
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
            // initialLoad plays track 0 once, then is cleared so a reconnect does not restart it.
            if (player.initialLoad) {
                player.playTrackAt(0);
                player.initialLoad = false;
            }
        }
        player.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag drops; audioService keeps its last reference.
        player.serviceBound = false;
    }
}
