/*
 * Runs Audio94040's setup once the audio service binds: it stores the service, refreshes the seek
 * bar, starts the time blink when the player is paused, then reconciles playlists. An empty
 * service playlist receives the activity's list, and a matching one replaces the activity's list
 * and the adapter's data, so both sides then share one Playlist object. A non-empty playlist that
 * differs is left untouched. Mode icons are updated last, after any playback started here.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists once connected.
 */
final class Audio94040ServiceConnection implements ServiceConnection {
    final Audio94040 audio;

    Audio94040ServiceConnection(Audio94040 audio2) {
        this.audio = audio2;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        // serviceBound is set before the other steps, so the methods called below already see the
        // service as bound.
        this.audio.serviceBound = true;

        // The seek bar is refreshed before playlists are compared so the display matches the
        // service right away.
        this.audio.refreshSeekBar();

        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            this.audio.startTimeBlink();
        }

        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty or missing service playlist takes the activity's list.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
            } else if (this.audio.playlist.isSameAs(servicePlaylist)) {
                // The activity adopts the service's instance, so later changes through either
                // reference act on the same playlist.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
                
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // The first track is played only on the first load, so later rebinds keep what the
            // user did since.
            if (this.audio.firstLoad) {
                // This runs whenever firstLoad is set, whichever playlist branch was taken above.
                this.audio.playTrack(0);
                this.audio.firstLoad = false;
            }
        }

        this.audio.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service field is not cleared here; only the bound flag changes.
        this.audio.serviceBound = false;
    }
}
