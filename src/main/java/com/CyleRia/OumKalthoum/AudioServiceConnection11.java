/*
 * Binds Audio94054 to AudioService. On connect it stores the service in the activity, refreshes
 * the seek bar, and makes the activity and the service share one Playlist object. The activity
 * adopts the service's playlist when it is the same playlist, or hands its own over when the
 * service has none. It then refreshes the mode indicators.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio94054 to the audio service and reconciles playlists. An empty or null service
 * playlist takes the activity's one.
 */
final class AudioServiceConnection11 implements ServiceConnection {
    final Audio94054 activity;

    AudioServiceConnection11(Audio94054 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // A paused service blinks its time right after bind.
        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
            activity.startTimeTicker();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist current = activity.audioService.getPlaylist();
            if (current != null && current.size() != 0) {
                // A non-empty playlist that does not match is left alone.
                if (activity.playlist.isSameAs(current)) {
                    // Adopting the service's instance lets the activity see the current index and
                    // state that the service updates.
                    activity.playlist = current;
                    activity.audioService.reset();
                    // With autoPlay false, the next track the service prepares is left paused
                    // rather than started.
                    activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(current);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            }
            // The first start plays the first track once.
            if (activity.initialRefreshPending) {
                activity.playTrackAt(0);
                activity.initialRefreshPending = false;
            }
        }
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
