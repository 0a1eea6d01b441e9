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
        // The binder is cast directly; a binder from another service would fail here.
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio95415.access$4000();
        // A service already paused on connect is handled straight away.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio95415.access$6800(this.audio);
        }
        if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            if ((playlist != null) && (playlist.size() != 0)) {
                // When the service's playlist matches, the service's copy replaces the local one
                // so both share the same object.
                if (this.audio.playlist.matches(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.refresh();
                    AudioService audioService = this.audio.audioService;
                    audioService.setCurrentIndex(Audio95415.access$4800());
                    Audio95415.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // the service has no tracks yet, hand it this playlist
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                AudioService service = this.audio.audioService;
                service.setCurrentIndex(Audio95415.access$4800());
            }
            Audio95415.access$4800();
            // Steps for the first load run only after the playlist is settled.
            if (this.audio.firstLoad) {
                Audio95415.access$7600(this.audio);
                Audio95415.access$7700(this.audio);
            }
        }
        // Runs on every connect, even without a playlist.
        Audio95415.access$7100(this.audio);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
