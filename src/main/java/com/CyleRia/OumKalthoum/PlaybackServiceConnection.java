/*
 * Sets up the activity once the playback service binds: it stores the service, refreshes the seek
 * bar, and restarts the progress timer if the player is paused. It then reconciles playlists. If
 * the service holds a non-empty playlist equal to the activity's, the activity and its adapter
 * adopt the service's instance. If the service has none or an empty one, it is given the
 * activity's playlist. After that, an initial load plays track 0, and the mode icons are
 * refreshed.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio95488 activity;

    PlaybackServiceConnection(final Audio95488 activity) {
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

            if (activity.initialLoad) {
                activity.playTrack(0);
                activity.initialLoad = false;
            }

        }

        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.serviceBound = false;
    }
}
