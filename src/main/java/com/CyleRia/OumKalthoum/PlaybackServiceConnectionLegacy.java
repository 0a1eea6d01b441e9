/*
 * Sets up the activity once the playback service binds: it stores the service, refreshes the seek
 * bar, and restarts the progress timer when the player is paused. It then makes activity and
 * service share one playlist. A non-empty, equal playlist already in the service replaces the
 * activity's own and is given to the adapter. A missing or empty one is replaced by the activity's
 * playlist. Disconnect only clears serviceBound.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionLegacy implements ServiceConnection {
    final Audio95489 activity;

    PlaybackServiceConnectionLegacy(final Audio95489 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        activity.updateSeekBar();

        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            activity.startProgressTimer();
        }

        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // When the service holds a different non-empty playlist, neither side is swapped
                // or reset.
                if (activity.playlist.isSameAs(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    // Reset and setAutoPlay(false) run on both adoption paths, so playback does
                    // not start on its own; only playTrack below starts it.
                    activity.audioService.reset();
                    activity.audioService.setAutoPlay(false);
                    final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            }

            // Only the first load plays the first track.
            if (activity.initialLoad) {
                activity.playTrack(0);
                activity.initialLoad = false;
            }

        }

        // The mode icons are updated on every connect, playlist or not.
        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.serviceBound = false;
    }
}
