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
        Audio95412.refreshPlaybackUi();
        // A player that is already paused has its paused state shown again on reconnect.
        if(this.audio.audioService.getState() == PlayerState.Paused) {
            Audio95412.restorePausedState(this.audio);
        }

        if(this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A service holding a non-empty list wins; a null or empty one is given the activity's
            // list instead.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                // The activity's list and the adapter are switched over only when the two lists
                // differ.
                if(this.audio.playlist.differsFrom(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    // Each time a list is adopted, the service reloads and the play order is set
                    // again.
                    this.audio.audioService.reload();
                    this.audio.audioService.setPlayOrder(Audio95412.getPlayOrderIndex());
                    Audio95412.getPlayOrderIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reload();
                this.audio.audioService.setPlayOrder(Audio95412.getPlayOrderIndex());
            }

            Audio95412.getPlayOrderIndex();
            // The list and the track info scroll positions are restored only when
            // needsInitialScroll is set.
            if(this.audio.needsInitialScroll) {
                Audio95412.restoreListPosition(this.audio);
                Audio95412.restoreTrackInfoScroll(this.audio);
            }
        }

        Audio95412.updatePlaybackControls(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Leaves audioService in place, so code that checks for null still sees a service.
        this.audio.serviceBound = false;
    }
}
