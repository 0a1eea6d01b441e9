package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once the audio service binds, the activity adopts it and aligns the service's playlist with its
 * own.
 */
final class PlayerServiceConnection5 implements ServiceConnection {
    final Audio95494 activity;

    PlayerServiceConnection5(Audio95494 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        this.activity.m_audioService = (AudioService) serviceBinder.getService();
        this.activity.m_isServiceBound = true;
        this.activity.updatePlaybackUi();
        // A paused service makes the current time blink as soon as the activity reconnects.
        if (this.activity.m_audioService.getPlayerState() == PlayerState.Paused)
            this.activity.startTimeBlink();

        if (this.activity.m_playlist != null && this.activity.m_audioService != null) {
            Playlist servicePlaylist = this.activity.m_audioService.getPlaylist();
            // An empty or missing service playlist takes the activity's playlist, then is reset
            // without autoplay.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.m_audioService.setPlaylist(this.activity.m_playlist);
                this.activity.m_audioService.reset();
                this.activity.m_audioService.setAutoPlay(false);
            } else {
                // Otherwise the service's playlist wins when it is the same playlist, and the list
                // adapter is pointed at it.
                if (this.activity.m_playlist.isSameAs(servicePlaylist)) {
                    this.activity.m_playlist = servicePlaylist;
                    this.activity.m_audioService.reset();
                    this.activity.m_audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            // A fresh start plays the first track once, after the playlist is settled.
            if (this.activity.m_firstRun) {
                this.activity.startTrack(0);
                this.activity.m_firstRun = false;
            }
        }
        this.activity.updateModeIcons();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.m_isServiceBound = false;
    }
}
