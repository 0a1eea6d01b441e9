package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to this activity and reconciles its playlist with the service's one.
 */
final class PlaybackServiceConnectionLegacy implements ServiceConnection {
    final Audio95489 activity;

    PlaybackServiceConnectionLegacy(final Audio95489 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder is assumed to be a ServiceBinder wrapping an AudioService; any other binder
        // throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        activity.updateSeekBar();
        Audio95489.refreshControls();

        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio95489.syncPausedState(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty service playlist counts the same as none, so the activity's playlist is
            // pushed into the service.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Only a matching list is adopted, sharing the service's instance with the
                // activity and adapter.
                if (activity.playlist.matches(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.resetPlayback();
                    activity.audioService.setPlaybackIndex(Audio95489.getPlaybackIndex());
                    Audio95489.getPlaybackIndex();
                    final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.resetPlayback();
                activity.audioService.setPlaybackIndex(Audio95489.getPlaybackIndex());
            }

            Audio95489.getPlaybackIndex();
            // Saved view and scroll position are restored only on the first load.
            if (activity.initialLoad) {
                Audio95489.restoreCurrentView(activity);
                Audio95489.restoreScrollPosition(activity);
            }

        }

        // Readiness is signalled on every connect, playlist or not.
        Audio95489.onPlaybackReady(activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; audioService keeps its old reference.
        activity.serviceBound = false;
    }
}
