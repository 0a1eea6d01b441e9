package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    /**
     * Connects the player service and passes it the activity's playlist and saved position.
     */
    final class PlayerConnection2
        implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audio.audioService = (AudioService) ((ServiceBinder)binder).getService();
            audio.serviceBound = true;
            audio.refreshControls();
            Audio95423.updateProgress();
            if (audio.audioService.getState() == PlayerState.Paused)
               Audio95423.updatePausedState(audio);
            if (audio.playlist != null && audio.audioService != null) {
                Playlist playlist = audio.audioService.getPlaylist();
                // An empty service takes this playlist, syncs and restores the saved position.
                if (playlist == null || playlist.size() == 0) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.sync();
                    audio.audioService.setPosition(Audio95423.getSavedPosition());
                } else if (audio.playlist.isSameAs(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.sync();
                    audio.audioService.setPosition(Audio95423.getSavedPosition());
                    Audio95423.getSavedPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
                Audio95423.getSavedPosition();
                // Initial state and scroll position are restored only on the first load.
                if (audio.firstLoad) {
                    Audio95423.loadInitialState(audio);
                    Audio95423.restoreScrollPosition(audio);
                }
            }
            Audio95423.finishServiceSetup(audio);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            audio.serviceBound = false;
        }

        final Audio95423 audio;

        PlayerConnection2(Audio95423 activity) {
            audio = activity;
        }
    }
