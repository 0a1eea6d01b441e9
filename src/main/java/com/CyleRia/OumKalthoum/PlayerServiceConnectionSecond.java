/*
 * Connects Audio94053 to the player service and reconciles state on bind. It stores the service,
 * refreshes the controls and starts the time blink when playback is paused. It then merges
 * playlists with the service and, on the first start only, plays the first track. Indicators are
 * updated whether or not a playlist exists.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for audio player service.
 */
final class PlayerServiceConnectionSecond implements ServiceConnection {
    final Audio94053 audio;

    PlayerServiceConnectionSecond(Audio94053 plugin) {
        audio = plugin;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.refreshControls();
        PlayerState state = audio.audioService.getPlayerState();
        if (state == PlayerState.Paused) {
            Audio94053.startTimeBlink(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist newPlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist that is the same playlist replaces the local one; an
            // empty or null one is replaced by the local playlist.
            boolean hasNew = newPlaylist != null && newPlaylist.size() != 0;
            if (hasNew) {
                // A non-empty service playlist that differs from the local one leaves both as they
                // are; the service is not reset and auto-play is left unchanged.
                if (audio.playlist.isSameAs(newPlaylist)) {
                    audio.playlist = newPlaylist;
                    audio.audioService.reset();
                    audio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(newPlaylist);
                    }
                }
            } else {
                // Pushing the local list, resetting and turning off auto-play means that the bind
                // by itself never starts playback.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            }
            boolean firstRun = audio.firstStart;
            // The first track is played once, on the first start only.
            if (firstRun) {
                Audio94053.playFirstTrack(audio);
                audio.firstStart = false;
            }
        }
        Audio94053.updateIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only serviceBound is cleared; audioService keeps its last reference, unlike the cache
        // connection, which nulls its own.
        audio.serviceBound = false;
    }
}
