package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for audio player service.
 */
final class PlayerServiceConnection9 implements ServiceConnection {
    final Audio94052 audio;

    PlayerServiceConnection9(Audio94052 service) {
        audio = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Binder must be a ServiceBinder wrapping an AudioService, or this cast throws.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        audio.updatePlayerControls();
        PlayerState state = audio.audioService.getState();
        // Paused playback needs its own handling so the controls match on reconnect.
        if (state == PlayerState.Paused) {
            audio.handlePausedState();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist newPlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist wins over the local one when they differ; an empty or
            // null one is replaced by the local playlist.
            if (newPlaylist != null && newPlaylist.size() != 0) {
                if (audio.playlist.differsFrom(newPlaylist)) {
                    audio.playlist = newPlaylist;
                    audio.audioService.reload();
                    audio.audioService.restorePosition(audio.getSavedPosition());
                    audio.getSavedPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        // Keeps the list adapter on the same playlist object the screen now holds.
                        adapter.setPlaylist(newPlaylist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                audio.audioService.restorePosition(audio.getSavedPosition());
            }
            audio.getSavedPosition();
            boolean needsSync = audio.needsSync;
            // Cache states are only resynced and the list redrawn when needsSync is set.
            if (needsSync) {
                audio.syncCacheStates();
                audio.refreshPlaylistView();
            }
        }
        // Runs on every connect, whether or not a playlist was present.
        audio.onServiceReady();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
