package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    /**
     * Binds the player service to the activity and passes the activity's playlist and saved
     * position to the service.
     */
    final class PlaybackConnection2
        implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audio.audioService = (AudioService) ((ServiceBinder)binder).getService();
            audio.serviceBound = true;
            audio.refreshControls();
            Audio95422.updateProgress();
            // A paused player needs its paused UI restored on reconnect.
            if (audio.audioService.getState() == PlayerState.Paused)
               Audio95422.updatePausedState(audio);
            if (audio.playlist != null && audio.audioService != null) {
                Playlist playlist = audio.audioService.getPlaylist();
                // An empty service adopts the activity's playlist, then syncs and restores the
                // saved position.
                if (playlist == null || playlist.size() == 0) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.sync();
                    audio.audioService.setPosition(Audio95422.getSavedPosition());
                } else if (audio.playlist.isSameAs(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.sync();
                    audio.audioService.setPosition(Audio95422.getSavedPosition());
                    Audio95422.getSavedPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
                Audio95422.getSavedPosition();
                // Initial state and scroll position are restored only on the first load.
                if (audio.firstLoad) {
                    Audio95422.loadInitialState(audio);
                    Audio95422.restoreScrollPosition(audio);
                }
            }
            Audio95422.finishServiceSetup(audio);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // audioService is not cleared here, so the old reference stays set after a disconnect.
            audio.serviceBound = false;
        }

        final Audio95422 audio;

        PlaybackConnection2(Audio95422 activity) {
            audio = activity;
        }
    }
