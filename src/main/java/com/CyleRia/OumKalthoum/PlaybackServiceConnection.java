package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to this activity and reconciles the activity's playlist with whatever
 * the service already holds.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Audio95488 activity;

    PlaybackServiceConnection(final Audio95488 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder is assumed to be a ServiceBinder wrapping an AudioService; any other binder
        // throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        activity.updateSeekBar();
        Audio95488.refreshControls();

        // A service that was left paused needs the activity's controls brought in line with that
        // state.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio95488.syncPausedState(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty service playlist counts the same as none, so the activity's own playlist is
            // pushed into the service.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Only a matching list is adopted, so the activity and adapter then share the
                // service's instance; a non-matching one is left untouched.
                if (activity.playlist.matches(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.resetPlayback();
                    activity.audioService.setPlaybackIndex(Audio95488.getPlaybackIndex());
                    Audio95488.getPlaybackIndex();
                    final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.resetPlayback();
                activity.audioService.setPlaybackIndex(Audio95488.getPlaybackIndex());
            }

            Audio95488.getPlaybackIndex();
            // Saved view and scroll position are restored only on the first load, not on later
            // rebinds.
            if (activity.initialLoad) {
                Audio95488.restoreCurrentView(activity);
                Audio95488.restoreScrollPosition(activity);
            }

        }

        // Runs whether or not a playlist existed, so readiness is signalled on every connect.
        Audio95488.onPlaybackReady(activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; audioService keeps its old reference after disconnect.
        activity.serviceBound = false;
    }
}
