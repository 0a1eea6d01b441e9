package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with the activity's.
 */
final class AudioServiceConnection5 implements ServiceConnection {

    final Audio95496 audio;

    AudioServiceConnection5(Audio95496 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio95496.access$4000();
        // A paused player gets access$6800 before playlist reconciliation.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio95496.access$6800(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist audioPlaylist = this.audio.audioService.getPlaylist();
            // An empty or missing service playlist takes the activity's playlist.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.applySettings(Audio95496.access$4800());
            } else if (this.audio.playlist.hasSameTracks(audioPlaylist)) {
                this.audio.playlist = audioPlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.applySettings(Audio95496.access$4800());
                Audio95496.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioPlaylist);
                }
            }
            Audio95496.access$4800();
            // The two launch-only steps run only on the first bind and only when a playlist
            // exists.
            if (this.audio.initialLaunch) {
                Audio95496.access$7600(this.audio);
                Audio95496.access$7700(this.audio);
            }
        }
        Audio95496.access$7100(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.audio.serviceBound = false;
    }
}
