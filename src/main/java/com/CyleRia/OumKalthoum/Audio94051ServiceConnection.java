/*
 * On bind it stores the service, sets playerBinded, refreshes the seek bar and starts the time
 * blink if the player is paused. It then reconciles playlists and refreshes the mode indicators
 * last. A matching service playlist becomes both the activity's playlist and the adapter's data,
 * so both hold the same object, while a different non-empty playlist is left as it is. needsSync
 * gates a one-time play of the first track.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for Audio94051. On bind, takes over the service's playlist when it
 * matches, or else gives the service this playlist; a fresh start plays the first track once.
 */
final class Audio94051ServiceConnection implements ServiceConnection {
    final Audio94051 audio;

    Audio94051ServiceConnection(Audio94051 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.playerBinded = true;
        audio.updateSeekBar();
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio94051.startTimeBlink(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // When the service's playlist is null or empty, this activity's playlist replaces it.
            if (playlist != null && playlist.size() != 0) {
                if (audio.playlist.isSameAs(playlist)) {
                    audio.playlist = playlist;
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
            // needsSync is cleared right after playing, so a later rebind does not restart the
            // first track.
            if (audio.needsSync) {
                Audio94051.playFirstTrack(audio);
                Audio94051.clearNeedsSync(audio);
            }
        }
        Audio94051.refreshModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is kept on disconnect; only playerBinded records that the binding is gone.
        audio.playerBinded = false;
    }
}
