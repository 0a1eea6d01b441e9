/*
 * Connects Audio94052 to the player service and reconciles state on bind. It stores the service,
 * refreshes the playback UI and starts the time blink when playback is paused. It then merges
 * playlists: a non-empty service playlist that is the same as the local one replaces it, and an
 * empty or missing one is replaced by the local playlist. If needsSync is set, the first track is
 * played. Mode indicators are refreshed in every case.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for audio player service.
 */
final class PlayerServiceConnection9 implements ServiceConnection {
    final Audio94052 audio;

    PlayerServiceConnection9(Audio94052 service) {
        audio = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updatePlaybackUi();
        PlayerState state = audio.audioService.getPlayerState();
        if (state == PlayerState.Paused) {
            audio.startCurrentTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist newPlaylist = audio.audioService.getPlaylist();
            if (newPlaylist != null && newPlaylist.size() != 0) {
                // A non-empty service playlist that differs from the local one leaves both
                // playlists alone, with no reset and no change to auto-play.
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
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            }
            boolean needsSync = audio.needsSync;
            // The first track is played only when needsSync is set, and the flag is then cleared.
            if (needsSync) {
                audio.playTrack(0);
                audio.needsSync = false;
            }
        }
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still holds its last reference.
        audio.serviceBound = false;
    }
}
