package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final AudioPlayerActivity activity;

    AudioServiceConnection4(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is expected to be a ServiceBinder; any other binder throws ClassCastException
        // here.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.isServiceBound = true;
        this.activity.refreshUi();
        AudioPlayerActivity.access$4000();
        // If the service was left paused, the activity restores its paused-state display.
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
            AudioPlayerActivity.access$6800(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist currentPlaylist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's own, then
            // reloaded and given the play order.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reload();
                this.activity.audioService.setPlayOrder(AudioPlayerActivity.access$4800());
            } else if (this.activity.playlist.differsFrom(currentPlaylist)) {
                this.activity.playlist = currentPlaylist;
                this.activity.audioService.reload();
                this.activity.audioService.setPlayOrder(AudioPlayerActivity.access$4800());
                AudioPlayerActivity.access$4800();
                PlaylistAdapter playlistItemAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistItemAdapter != null) {
                    playlistItemAdapter.setPlaylist(currentPlaylist);
                }
            }
            AudioPlayerActivity.access$4800();
            // The initial sync steps run only once the service and both playlists are known.
            if (this.activity.needsInitialSync) {
                AudioPlayerActivity.access$7600(this.activity);
                AudioPlayerActivity.access$7700(this.activity);
            }
        }
        AudioPlayerActivity.access$7100(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.isServiceBound = false;
    }
}
