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
        this.activity.audioService = (AudioService) serviceBinder.getService();
        this.activity.serviceBound = true;
        this.activity.initPlayback();
        Audio95494.updatePlayerView();
        // A paused service is resumed as soon as the activity reconnects.
        if (this.activity.audioService.getState() == PlayerState.Paused)
            Audio95494.resumePlayback(this.activity);

        if (this.activity.currentPlaylist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist takes the activity's playlist, then is prepared
            // and given the current play order.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.currentPlaylist);
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setPlayOrder(Audio95494.getCurrentPlayOrder());
            } else {
                // Otherwise the service's playlist wins when shouldReplaceWith says so, and the
                // list adapter is pointed at it.
                if (this.activity.currentPlaylist.shouldReplaceWith(servicePlaylist)) {
                    this.activity.currentPlaylist = servicePlaylist;
                    this.activity.audioService.preparePlaylist();
                    this.activity.audioService.setPlayOrder(Audio95494.getCurrentPlayOrder());
                    Audio95494.getCurrentPlayOrder();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            Audio95494.getCurrentPlayOrder();
            // Saved position and repeat mode are restored only after the playlist is settled.
            if (this.activity.restorePending) {
                Audio95494.restorePlaybackPosition(this.activity);
                Audio95494.restoreRepeatMode(this.activity);
            }
        }
        Audio95494.onPlayerReady(this.activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
