/*
 * Links the activity to its bound AudioService: on connect it stores the service, syncs the seek
 * bar, blink state and playlist, then refreshes the indicators; on disconnect it only drops the
 * bound flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Audio95493 activity;

    AudioServiceConnection4(Audio95493 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.isServiceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
            // A paused player starts the blinking time display.
            this.activity.startBlinking();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist currentPlaylist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's own, then
            // reset with auto-play off.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(false);
            } else if (this.activity.playlist.isSameAs(currentPlaylist)) {
                this.activity.playlist = currentPlaylist;
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(false);
                PlaylistAdapter playlistItemAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistItemAdapter != null) {
                    playlistItemAdapter.setPlaylist(currentPlaylist);
                }
            }
            // A pending initial sync starts track 0 once and then clears the flag, so a later
            // reconnect does not start it again.
            if (this.activity.needsInitialSync) {
                this.activity.playTrack(0);
                this.activity.needsInitialSync = false;
            }
        }
        this.activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.activity.isServiceBound = false;
    }
}
