package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
    final Audio95505 player;

    AudioServiceConnectionAlt(Audio95505 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.player.bound = true;
        this.player.refreshControls();
        Audio95505.access$4000();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            Audio95505.access$6800(this.player);
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist svcPlaylist = this.player.audioService.getPlaylist();
            // An empty or missing service playlist is given the activity's playlist.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refreshPlaylist();
                this.player.audioService.setMode(Audio95505.access$4800());
            } else if (this.player.playlist.matches(svcPlaylist)) {
                this.player.playlist = svcPlaylist;
                this.player.audioService.refreshPlaylist();
                this.player.audioService.setMode(Audio95505.access$4800());
                Audio95505.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
            Audio95505.access$4800();
            // These two run only on the first resume.
            if (this.player.firstResume) {
                Audio95505.access$7600(this.player);
                Audio95505.access$7700(this.player);
            }
        }
        Audio95505.access$7100(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.player.bound = false;
    }
}
