package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists once connected.
 */
final class AudioServiceConnection8 implements ServiceConnection {
    final Audio94041 audio;

    AudioServiceConnection8(Audio94041 audio2) {
        this.audio = audio2;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;

        this.audio.refreshSeekBar();
        // The seek bar and progress are refreshed before playlists are compared so the display
        // matches the service right away.
        Audio94041.updateProgress();

        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio94041.showPausedState(this.audio);
        }

        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty or missing service playlist takes the activity's list.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setPlaybackPlaylist(Audio94041.getPlaybackPlaylist());
            } else if (this.audio.playlist.matches(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setPlaybackPlaylist(Audio94041.getPlaybackPlaylist());
                Audio94041.getPlaybackPlaylist();
                
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio94041.getPlaybackPlaylist();

            // List position and play mode are restored only on the first load, so later rebinds
            // keep what the user did since.
            if (this.audio.firstLoad) {
                Audio94041.restoreListPosition(this.audio);
                Audio94041.restorePlayMode(this.audio);
            }
        }

        Audio94041.onConnectionReady(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service field is not cleared here; only the bound flag changes.
        this.audio.serviceBound = false;
    }
}
