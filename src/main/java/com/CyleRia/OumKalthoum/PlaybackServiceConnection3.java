/*
 * On binding, stores the playback service in the owner, refreshes the SeekBar and reconciles the
 * two playlists. If the service holds a non-empty playlist that matches the owner's, the owner and
 * its adapter adopt the service's instance. If the service's playlist is null or empty, the
 * owner's playlist is handed to the service. Both branches then reset the service with auto-play
 * off. A one-time owner flag starts track 0, and the mode indicators are refreshed last.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the playback service and syncs it with the current Audio95499 playlist. */
final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio95499 owner;

    PlaybackServiceConnection3(Audio95499 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        owner.audioService = (AudioService)((ServiceBinder)service).getService();
        owner.serviceBound = true;
        owner.updateSeekBar();
        // A paused player blinks its time once the SeekBar is refreshed.
        if (owner.audioService.getPlayerState() == PlayerState.Paused) {
            owner.startTimeBlink();
        }
        if (owner.playlist != null && owner.audioService != null) {
            Playlist activePlaylist = owner.audioService.getPlaylist();
            if (activePlaylist != null && (activePlaylist.size() != 0)) {
                // A different non-empty playlist already in the service is left untouched, with no
                // reset and no adoption.
                if (owner.playlist.isSameAs(activePlaylist)) {
                    // Adopting the service's instance makes the owner, the adapter and the service
                    // share one playlist object.
                    owner.playlist = activePlaylist;
                    owner.audioService.reset();
                    owner.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(activePlaylist);
                    }
                }
            } else {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.reset();
                owner.audioService.setAutoPlay(false);
            }
            // The first track is played only once, on the first bind with a playlist.
            if (owner.needsInitialScroll) {
                // The flag is cleared right after playing, so a later rebind does not restart
                // track 0.
                owner.playTrack(0);
                owner.needsInitialScroll = false;
            }
        }
        owner.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
