package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection12 implements ServiceConnection {

    final Audio95412 audio;

    PlayerServiceConnection12(Audio95412 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Assumes the binder is a ServiceBinder; any other binder throws ClassCastException.
        this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // A player that is already paused has its paused state shown again on reconnect.
        if(this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            this.audio.startBlinking();
        }

        if(this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A service holding a non-empty list wins; a null or empty one is given the activity's
            // list instead.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                // The activity's list and the adapter are switched over only when the two lists
                // are the same playlist.
                if(this.audio.playlist.isSameAs(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    // Each time a list is adopted, the service is reset and does not start playing
                    // by itself.
                    this.audio.audioService.reset();
                    this.audio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
            }

            // The first track is played once, only when needsInitialScroll is set.
            if(this.audio.needsInitialScroll) {
                this.audio.playTrack(0);
                this.audio.needsInitialScroll = false;
            }
        }

        this.audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Leaves audioService in place, so code that checks for null still sees a service.
        this.audio.serviceBound = false;
    }
}
