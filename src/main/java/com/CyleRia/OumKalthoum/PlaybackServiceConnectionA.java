/*
 * Connects the Audio95413 screen to the playback service: on connect it stores the service, marks
 * it bound, refreshes the controls, starts the time blink if the player is paused, and reconciles
 * playlists. When the service holds this screen's playlist, the screen and its adapter adopt the
 * service's instance; when the service has none or an empty one, it is given the screen's
 * playlist. In both cases the service is reset with auto-play off, while a different non-empty
 * service playlist is left untouched. A pending initial sync then plays track 0 once.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionA implements ServiceConnection {

    final Audio95413 screen;
    
    PlaybackServiceConnectionA(Audio95413 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other type throws
        // ClassCastException.
        screen.audioService = (AudioService) ((ServiceBinder) service).getService();
        screen.isServiceBound = true;
        screen.refreshControls();
        Audio95413 parent = screen;
        // A player found paused on connect blinks its time.
        if (parent.audioService.getPlayerState() == PlayerState.Paused) {
            parent.startTimeBlink();
        }
        if (parent.playlist != null && parent.audioService != null) {
            Playlist servicePlaylist = parent.audioService.getPlaylist();
            // A non-empty service playlist is adopted only if it is this screen's playlist; an empty
            // one is replaced with the screen's own playlist.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (parent.playlist.isSameAs(servicePlaylist)) {
                    // After this assignment screen, adapter and service share one Playlist object.
                    parent.playlist = servicePlaylist;
                    parent.audioService.reset();
                    parent.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) parent.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                parent.audioService.setPlaylist(parent.playlist);
                parent.audioService.reset();
                parent.audioService.setAutoPlay(false);
            }
            // The first start plays the first track once.
            if (parent.needsInitialSync) {
                parent.playTrack(0);
                parent.needsInitialSync = false;
            }
        }
        // Mode indicators are refreshed whether or not any playlist reconciliation ran.
        parent.updateModeIndicators();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its reference to the service object.
        screen.isServiceBound = false;
    }
}
