package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this screen to the playback service and syncs playlist and position once connected.
 */
final class PlaybackServiceConnectionA implements ServiceConnection {

    final Audio95413 screen;
    
    PlaybackServiceConnectionA(Audio95413 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        screen.audioService = (AudioService) ((ServiceBinder) service).getService();
        screen.audioServiceBound = true;
        screen.refreshSeekBar();
        Audio95413 parent = screen;
        Audio95413.updatePlayerState();
        // A player found paused on connect is resumed here.
        if (parent.audioService.getState() == PlayerState.Paused) {
            Audio95413.resumePlayback(parent);
        }
        // audioService was set non-null just above; the check matters only for playlist.
        if (parent.playlist != null && parent.audioService != null) {
            Playlist servicePlaylist = parent.audioService.getPlaylist();
            // A non-empty service playlist is adopted only if canBeReplacedBy allows it; otherwise
            // the screen's own playlist is handed to the service.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (parent.playlist.canBeReplacedBy(servicePlaylist)) {
                    parent.playlist = servicePlaylist;
                    parent.audioService.prepare();
                    parent.audioService.setPlaybackPosition(Audio95413.getPlaybackPosition());
                    Audio95413.getPlaybackPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter) parent.getListAdapter();
                    if (adapter != null) {
                        // The adapter is pointed at the adopted playlist so the list shows what
                        // the service plays.
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                parent.audioService.setPlaylist(parent.playlist);
                parent.audioService.prepare();
                parent.audioService.setPlaybackPosition(Audio95413.getPlaybackPosition());
            }
            Audio95413.getPlaybackPosition();
            // Track info and position are restored only on the first load.
            if (parent.firstLoad) {
                Audio95413.restoreTrackInfo(parent);
                Audio95413.restorePlaybackPosition(parent);
            }
        }
        Audio95413.refreshControls(parent);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its reference.
        screen.audioServiceBound = false;
    }
}
