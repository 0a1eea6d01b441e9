/*
 * Links the bind of the audio service to the activity's state. On connect it stores the service,
 * marks the activity bound and refreshes the controls, then reconciles the playlists. A nonempty
 * service playlist that matches by isSameAs replaces the activity's own, and an empty or missing
 * one receives the activity's list. On the first launch track 0 is then played once, and the mode
 * indicators are refreshed last. A disconnect only clears the bound flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for Audio95480. On bind, takes over the service's playlist when it is a
 * version of this one, or else gives the service this playlist.
 */
final class Audio95480ServiceConnection implements ServiceConnection {
    final Audio95480 activity;

    Audio95480ServiceConnection(Audio95480 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;
        activity.refreshPlaybackControls();
        // A paused player blinks its time right after bind.
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            activity.startTimeBlink();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty or missing service playlist gets the activity's playlist.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A nonempty service playlist that fails isSameAs is left playing, and the
                // activity keeps its own list.
                if (activity.playlist.isSameAs(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.reset();
                    activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            }
            // The first launch plays the first track once.
            if (activity.firstLaunch) {
                activity.playTrack(0);
                activity.firstLaunch = false;
            }
        }
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
    }
}
