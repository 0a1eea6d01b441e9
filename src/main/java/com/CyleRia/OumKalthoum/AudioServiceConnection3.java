/*
 * Connects Audio95487 to the bound playback service. On connect it stores the service, marks it
 * bound, refreshes the seek bar and starts blinking if playback is paused. It then reconciles the
 * activity's playlist with the one the service holds, plays the first track if an initial
 * selection is still wanted, and refreshes the cache status.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Audio95487 audio;

    AudioServiceConnection3(Audio95487 audio) {
        this.audio = audio;
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag drops here; the audioService field keeps its last reference.
        this.audio.serviceBound = false;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            this.audio.startBlinking();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist restoredPlaylist = this.audio.audioService.getPlaylist();
            PlaylistAdapter listAdapter;
            // An absent or empty service playlist is replaced by the activity's playlist. A
            // matching one is adopted, so the activity, adapter and service share one object. A
            // different non-empty one is left untouched.
            if (restoredPlaylist == null || restoredPlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
            } else if (this.audio.playlist.isSameAs(restoredPlaylist)) {
                this.audio.playlist = restoredPlaylist;
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
                listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(restoredPlaylist);
                }
            }
            // The initial selection is made at most once, and only when the activity has a
            // playlist.
            if (this.audio.needsInitialSelection) {
                this.audio.playTrack(0);
                this.audio.needsInitialSelection = false;
            }
        }
        this.audio.refreshCacheStatus();
    }
}
