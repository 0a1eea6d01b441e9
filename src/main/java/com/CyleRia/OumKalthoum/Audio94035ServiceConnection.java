/*
 * ServiceConnection that ties Audio94035 to the bound AudioService. On connect it stores the
 * service, refreshes the seek bar and the blinking, then reconciles playlists: an empty service
 * takes the activity's playlist, and a matching one is adopted by the activity and its adapter.
 * Autoplay is turned off in both cases. needsListRefresh causes a single playTrack(0) on the first
 * connect that has a playlist, and disconnect only clears serviceConnected.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for Audio94035. On bind, takes over the service's playlist when it
 * matches, or else gives the service this playlist.
 */
final class Audio94035ServiceConnection implements ServiceConnection {
    final Audio94035 audio;

    Audio94035ServiceConnection(Audio94035 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder has to be a ServiceBinder; any other binder throws ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceConnected = true;
        audio.refreshSeekBar();
        // A paused player blinks its time right after bind.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.startBlinking();
        }

        // With no activity playlist yet nothing is synced, and needsListRefresh stays set for a
        // later connect.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // When the service's playlist is null or empty, this activity's playlist replaces it.
            if (playlist != null && playlist.size() != 0) {
                // A non-empty playlist that does not match is left alone.
                if (audio.playlist.isSameAs(playlist)) {
                    // From here on the activity and the service share one playlist instance.
                    audio.playlist = playlist;
                    // reset and setAutoPlay(false) run in both branches, so binding doesn't start
                    // playback by itself; only playTrack below does.
                    audio.audioService.reset();
                    audio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            }

            // The first start plays the first track once.
            if (audio.needsListRefresh) {
                audio.playTrack(0);
                // Cleared right after the play, so a rebind doesn't restart track 0.
                audio.needsListRefresh = false;
            }
        }

        // Runs even when no playlist was synced, so the indicators match the service after every
        // connect.
        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last value; only this flag shows that the binding is gone.
        audio.serviceConnected = false;
    }
}
