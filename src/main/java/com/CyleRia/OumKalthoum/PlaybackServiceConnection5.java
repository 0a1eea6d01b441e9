package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles its playlist with the activity's.
 */
final class PlaybackServiceConnection5 implements ServiceConnection {
    final Audio95416 activity;

    PlaybackServiceConnection5(Audio95416 audio95416) {
        this.activity = audio95416;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updatePlayerControls();
        Audio95416.refreshPlaybackState();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio95416.applyPausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // If the service has no tracks, it is given this playlist and the saved position.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.startPlayback();
                this.activity.audioService.setPosition(Audio95416.getSavedPosition());
            } else if (this.activity.playlist.differsFrom(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.startPlayback();
                this.activity.audioService.setPosition(Audio95416.getSavedPosition());
                Audio95416.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio95416.getSavedPosition();
            // Restoring scroll waits until the playlist is settled, so positions match the rows
            // shown.
            if (this.activity.pendingScroll) {
                Audio95416.restoreListState(this.activity);
                Audio95416.restoreTrackInfoScroll(this.activity);
            }
        }
        Audio95416.syncUiState(this.activity);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}
