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
        // The binder must be a ServiceBinder or the cast throws.
        player.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        player.serviceConnected = true;
        player.refreshSeekBar();
        Audio94056.refreshStatus();
        if (player.audioService.getState() == PlayerState.Paused) {
            Audio94056.setPausedState(player);
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // A non-empty different service playlist replaces ours; an empty one is replaced with
            // ours.
            if (playlist != null && playlist.size() != 0) {
                if (player.playlist.isDifferent(playlist)) {
                    player.playlist = playlist;
                    player.audioService.refresh();
                    player.audioService.setPosition(Audio94056.getSavedPosition());
                    Audio94056.getSavedPosition();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) player.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setPosition(Audio94056.getSavedPosition());
            }
            Audio94056.getSavedPosition();
            // Saved state and scroll are restored only when the initial scroll flag is set.
            if (player.needsInitialScroll) {
                Audio94056.restoreState(player);
                Audio94056.scrollToSavedPosition(player);
            }
        }
        // Runs on every connect, whether or not a playlist was set.
        Audio94056.onAudioServiceReady(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        player.serviceConnected = false;
    }
}
