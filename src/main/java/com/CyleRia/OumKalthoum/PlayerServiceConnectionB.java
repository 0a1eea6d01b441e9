package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once the audio service binds, the activity adopts it and aligns the service's playlist with its
 * own.
 */
final class PlayerServiceConnectionB implements ServiceConnection {
    final Audio95495 activity;

    PlayerServiceConnectionB(Audio95495 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        this.activity.audioService = (AudioService) serviceBinder.getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // A paused service makes the current time blink as soon as the activity reconnects.
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused)
            this.activity.startTimeBlink();

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist takes the activity's playlist, then is reset
            // without autoplay.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(false);
            } else {
                // Otherwise the service's playlist wins when it is the same playlist, and the list
                // adapter is pointed at it.
                if (this.activity.playlist.isSameAs(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.reset();
                    this.activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            // A fresh start plays the first track once, after the playlist is settled.
            if (this.activity.initialLaunch) {
                this.activity.playTrack(0);
                this.activity.initialLaunch = false;
            }
        }
        this.activity.updateModeIcons();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
