/*
 * Handles binding to the audio service. It stores the service, syncs the seek bar and the blinking
 * time, makes sure the activity and the service share one playlist, and starts the first track
 * once.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection13 implements ServiceConnection {
    final Audio95415 audio;

    PlayerServiceConnection13(Audio95415 this$0) {
        this.audio = this$0;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // A paused player starts the blinking current-time label straight away.
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            this.audio.startTimeBlink();
        }
        if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            if ((playlist != null) && (playlist.size() != 0)) {
                // When the service already holds an equivalent playlist, the activity adopts the
                // service's instance and hands it to the adapter, so both work on the same object.
                // When the playlists differ, nothing is handed over.
                if (this.audio.playlist.isSameAs(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.reset();
                    this.audio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // the service has no tracks yet, hand it this playlist
                this.audio.audioService.setPlaylist(this.audio.playlist);
                // The service is reset with auto-play off, so setting the playlist does not start
                // playback by itself.
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
            }
            // firstLoad is cleared after the first playTrack(0), so reconnecting later does not
            // restart from track 0.
            if (this.audio.firstLoad) {
                this.audio.playTrack(0);
                this.audio.firstLoad = false;
            }
        }
        this.audio.updateModeIndicators();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared, and audioService keeps its last value.
        this.audio.serviceBound = false;
    }
}
