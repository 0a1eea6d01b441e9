/*
 * On binding to the playback service, stores it, refreshes the controls and the progress ticker,
 * and matches up the activity's playlist with the service's before handling a pending first-track
 * play. On unbinding it only clears serviceBound.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
            this.activity.startProgressTicker();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty service takes the activity's playlist, and a matching one replaces the
            // activity's copy so that activity, service and adapter share one instance. A
            // different non-empty playlist is left alone, and the service is not reset.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(false);
            } else if (this.activity.playlist.isSameAs(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // Handled after the playlist sync, so playFirstTrack sees the shared playlist; the
            // flag is cleared only after the call.
            if (this.activity.pendingScroll) {
                this.activity.playFirstTrack();
                this.activity.pendingScroll = false;
            }
        }
        this.activity.updateModeIndicators();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName className) {
        // audioService keeps its old reference after a disconnect; only the flag changes.
        this.activity.serviceBound = false;
    }
}
