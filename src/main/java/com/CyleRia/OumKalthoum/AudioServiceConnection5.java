/*
 * Receives the bind result for AudioService and wires it into the Audio95496 screen. It stores the
 * service, sets serviceBound and refreshes the seek bar, then reconciles the screen's playlist
 * with the one the service holds. If the service has no playlist or an empty one, the screen's
 * list is handed over. If both match by isSameAs, the screen adopts the service's instance and
 * points the adapter at it. On disconnect only serviceBound is cleared; audioService keeps its
 * last reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {

    final Audio95496 audio;

    AudioServiceConnection5(Audio95496 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // A paused player starts blinking its time before playlist reconciliation.
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            this.audio.startTimeBlink();
        }
        // Without a screen playlist, both reconciliation and the first-launch play of track 0 are
        // skipped.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist audioPlaylist = this.audio.audioService.getPlaylist();
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
            } else if (this.audio.playlist.isSameAs(audioPlaylist)) {
                this.audio.playlist = audioPlaylist;
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioPlaylist);
                }
            }
            // initialLaunch is cleared after the first play, so later rebinds do not start track 0
            // again.
            if (this.audio.initialLaunch) {
                this.audio.playTrack(0);
                this.audio.initialLaunch = false;
            }
        }
        this.audio.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
