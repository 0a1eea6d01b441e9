package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection11 implements ServiceConnection {
    final Audio94058 activity;

    PlayerServiceConnection11(Audio94058 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // The binder must be a ServiceBinder, else this cast throws.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        activity.updateSeekBar();
        activity.syncUi();

        // A paused player has its media loaded or restored before the playlist is matched.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.loadOrRestoreMedia();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist loadedPlaylist = activity.audioService.getPlaylist();
            // An empty service playlist counts the same as none.
            if (loadedPlaylist == null || loadedPlaylist.size() == 0) {
                // The service has no playlist yet: hand it this one
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                // The service starts at the list position shown in this activity.
                activity.audioService.setCurrentIndex(activity.currentListPosition());
            } else {
                // A different playlist in the service is left alone, and the activity keeps its
                // own.
                if (activity.playlist.matches(loadedPlaylist)) {
                    // Use the service's playlist instance from now on
                    activity.playlist = loadedPlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setCurrentIndex(activity.currentListPosition());
                    activity.currentListPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(loadedPlaylist);
                    }
                }
            }
            activity.currentListPosition();
            // Only the first load restores the saved list position and scroll.
            if (activity.firstLoad) {
                activity.restoreListPosition();
                activity.applyPendingScroll();
            }
        }
        activity.completeServiceSetup();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.serviceBound = false;
    }
}
