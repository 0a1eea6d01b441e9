package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, adopts the service's playlist when contents match, or gives the service this
 * playlist when it has none.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio95481 activity;
    PlayerServiceConnection3(Audio95481 activity) { this.activity = activity; }
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;
        activity.refreshPlaybackControls();
        Audio95481.logPlaybackState();
        // A paused player restores the paused display without starting playback.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio95481.restorePausedState(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (activity.playlist.hasSameContent(servicePlaylist)) {
                    // Shares the service's instance so both sides see one item list.
                    activity.playlist = servicePlaylist;
                    activity.audioService.syncPlaylist();
                    activity.audioService.restorePosition(Audio95481.getSavedPosition());
                    Audio95481.getSavedPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(servicePlaylist);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.restorePosition(Audio95481.getSavedPosition());
            }
            Audio95481.getSavedPosition();
            // Scroll and info-dialog state are restored only on first launch.
            if (activity.firstLaunch) {
                Audio95481.restoreScrollPosition(activity);
                Audio95481.restoreTrackInfoView(activity);
            }
        }
        Audio95481.updateConnectionState(activity);
    }
    @Override public void onServiceDisconnected(ComponentName name) { activity.bound = false; }
}
