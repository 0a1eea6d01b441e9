package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the playback service and syncs it with the current Audio95499 playlist. */
final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio95499 owner;

    PlaybackServiceConnection3(Audio95499 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService, or the casts throw.
        owner.audioService = (AudioService)((ServiceBinder)service).getService();
        owner.serviceBound = true;
        owner.updateSeekBar();
        Audio95499.updatePlaybackState();
        // A paused service state is copied into the activity after the SeekBar and playback state
        // are refreshed.
        if (owner.audioService.getState() == PlayerState.Paused) {
            Audio95499.syncPausedState(owner);
        }
        if (owner.playlist != null && owner.audioService != null) {
            Playlist activePlaylist = owner.audioService.getPlaylist();
            // A service with a non-empty playlist keeps it; the activity adopts it only when its
            // own playlist matches.
            if (activePlaylist != null && (activePlaylist.getCount() != 0)) {
                if (owner.playlist.matches(activePlaylist)) {
                    // After this the activity and the adapter share the service's playlist object.
                    owner.playlist = activePlaylist;
                    owner.audioService.preparePlaylist();
                    owner.audioService.setStartPosition(Audio95499.currentPosition());
                    Audio95499.currentPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(activePlaylist);
                    }
                }
            } else {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.preparePlaylist();
                owner.audioService.setStartPosition(Audio95499.currentPosition());
            }
            Audio95499.currentPosition();
            // The list position and seek updates are restored only when an initial scroll is
            // pending.
            if (owner.needsInitialScroll) {
                Audio95499.restoreListPosition(owner);
                Audio95499.resumeSeekUpdates(owner);
            }
        }
        Audio95499.updateConnectionState(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
