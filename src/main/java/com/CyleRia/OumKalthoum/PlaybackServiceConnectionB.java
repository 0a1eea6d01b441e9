package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an Audio95414 screen to the playback service and syncs playlist and position.
 */
final class PlaybackServiceConnectionB implements ServiceConnection {
    final Audio95414 screen;
    
    PlaybackServiceConnectionB(Audio95414 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        screen.audioService = (AudioService) ((ServiceBinder) service).getService();
        screen.audioServiceBound = true;
        screen.refreshSeekBar();
        Audio95414 parent = screen;
        Audio95414.updatePlayerState();
        // A player found paused on connect is resumed.
        if (parent.audioService.getState() == PlayerState.Paused) {
            Audio95414.resumePlayback(parent);
        }
        // audioService was just set, so the check matters only for playlist.
        if (parent.playlist != null && parent.audioService != null) {
            Playlist servicePlaylist = parent.audioService.getPlaylist();
                // A non-empty service playlist is adopted only if canBeReplacedBy allows it;
                // otherwise the screen's playlist is handed over.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (parent.playlist.canBeReplacedBy(servicePlaylist)) {
                        parent.playlist = servicePlaylist;
                        parent.audioService.prepare();
                        parent.audioService.setPlaybackPosition(Audio95414.getPlaybackPosition());
                        Audio95414.getPlaybackPosition();
                        PlaylistAdapter adapter = (PlaylistAdapter) parent.getListAdapter();
                        if (adapter != null) {
                            // The adapter is pointed at the adopted playlist so the list matches
                            // playback.
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    parent.audioService.setPlaylist(parent.playlist);
                    parent.audioService.prepare();
                    parent.audioService.setPlaybackPosition(Audio95414.getPlaybackPosition());
                }
                Audio95414.getPlaybackPosition();
            // Track info and position are restored only on first load.
            if (parent.firstLoad) {
                Audio95414.restoreTrackInfo(parent);
                Audio95414.restorePlaybackPosition(parent);
            }
        }
        Audio95414.refreshControls(parent);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService is kept.
        screen.audioServiceBound = false;
    }
}
