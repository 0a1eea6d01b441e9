/*
 * Stores the bound service and refreshes the seek bar. It starts the progress ticker when the
 * service is paused, then settles which playlist object both sides share, and finally redraws the
 * mode icons. When both hold the same playlist, the service's instance is adopted and the list
 * adapter is pointed at it, so the activity and service work on one object.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for Audio95477. On bind, takes over the service's playlist when it
 * is the same, or else gives the service this playlist; a fresh start plays the first track once.
 */
final class Audio95477ServiceConnection implements ServiceConnection {
    final Audio95477 audio;

    Audio95477ServiceConnection(Audio95477 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.startProgressTicker();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // When the service's playlist is null or empty, this activity's playlist replaces it.
            if (playlist != null && playlist.size() != 0) {
                // A different, non-empty playlist in the service is left untouched; only a
                // matching one is adopted.
                if (audio.playlist.isSameAs(playlist)) {
                    audio.playlist = playlist;
                    // Both the adopt branch and the hand-over branch call reset and then
                    // setAutoPlay(false), so neither change enables auto-play.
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
            // The list position is restored only after the playlist has been settled, and only
            // when the activity asked for it.
            if (audio.needsListRestore) {
                audio.restoreListPosition(audio.getListView());
            }
        }
        // Runs on every bind, even when the activity has no playlist.
        audio.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
