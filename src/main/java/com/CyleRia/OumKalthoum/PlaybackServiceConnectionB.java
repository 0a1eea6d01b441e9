/*
 * Connects the Audio95414 screen to the playback service: on connect it stores the service, marks
 * it bound, refreshes the seek bar, starts the time blink if the player is paused, and reconciles
 * playlists. When the service holds the same playlist, the screen and its adapter adopt the
 * service's instance; when the service has none or an empty one, it receives the screen's
 * playlist. In both cases the service is reset with auto-play off, while a different non-empty
 * service playlist is left untouched. A first load then plays track 0 once.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionB implements ServiceConnection {
    final Audio95414 screen;
    
    PlaybackServiceConnectionB(Audio95414 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other type throws
        // ClassCastException.
        screen.audioService = (AudioService) ((ServiceBinder) service).getService();
        screen.serviceBound = true;
        screen.refreshSeekBar();
        Audio95414 parent = screen;
        // A player found paused on connect blinks its time.
        if (parent.audioService.getPlayerState() == PlayerState.Paused) {
            Audio95414.startTimeBlink(parent);
        }
        if (parent.playlist != null && parent.audioService != null) {
            Playlist servicePlaylist = parent.audioService.getPlaylist();
                // A non-empty service playlist is adopted only if it is the same playlist;
                // an empty one is given the screen's playlist.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (parent.playlist.isSameAs(servicePlaylist)) {
                        // After this assignment screen, adapter and service share one Playlist
                        // object.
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
            if (parent.firstLoad) {
                parent.playTrack(0);
                parent.firstLoad = false;
            }
        }
        // Mode indicators are refreshed whether or not any playlist reconciliation ran.
        Audio95414.refreshModeIndicators(parent);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its reference to the service object.
        screen.serviceBound = false;
    }
}
