/*
 * Runs when the AudioService binds: stores the service, sets bound, refreshes the controls and
 * starts the time blink if playback is paused. It then syncs playlists as the class comment says,
 * plays track 0 on first launch and updates the mode indicators. Unbinding only clears bound and
 * keeps the service reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, adopts the service's playlist when it is the same playlist, or gives the service
 * this playlist when it has none.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio95481 activity;
    PlayerServiceConnection3(Audio95481 activity) { this.activity = activity; }
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;
        activity.refreshPlaybackControls();
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            activity.startTimeBlink();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist that differs from this one is left alone, with no reset
            // and no auto-play change.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (activity.playlist.isSameAs(servicePlaylist)) {
                    // Afterwards, the activity, its adapter and the service all refer to the
                    // service's playlist instance.
                    activity.playlist = servicePlaylist;
                    activity.audioService.reset();
                    activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(servicePlaylist);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            }
            // The first launch plays the first track once.
            if (activity.firstLaunch) {
                // Clearing firstLaunch after playTrack means a later rebind does not start
                // playback again.
                activity.playTrack(0);
                activity.firstLaunch = false;
            }
        }
        activity.updateModeIndicators();
    }
    @Override public void onServiceDisconnected(ComponentName name) { activity.bound = false; }
}
