/*
 * Binds the player activity to the audio service. On connect it stores the service, marks the
 * player bound and refreshes the controls. It then lines up the service's playlist with the
 * activity's own. Finally it updates the indicators, whether or not a playlist was handled.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio95503 player;

    AudioServiceConnection(Audio95503 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.player.playerService = (AudioService) ((ServiceBinder) binder).getService();
        this.player.bound = true;
        this.player.refreshControls();
        // Only the Paused state starts the progress ticker here.
        if (this.player.playerService.getPlayerState() == PlayerState.Paused) {
            this.player.startProgressTicker();
        }
        if (this.player.playlist != null && this.player.playerService != null) {
            Playlist svcPlaylist = this.player.playerService.getPlaylist();
            // An absent or empty service playlist is given the activity's playlist. The service is
            // then reset and autoplay is switched off, so nothing starts by itself.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                this.player.playerService.setPlaylist(this.player.playlist);
                this.player.playerService.reset();
                this.player.playerService.setAutoPlay(false);
            } else if (this.player.playlist.isSameAs(svcPlaylist)) {
                // When both lists match, the activity and its adapter switch to the service's
                // instance, so all three share one object. A non-empty service playlist that
                // differs is left alone.
                this.player.playlist = svcPlaylist;
                this.player.playerService.reset();
                this.player.playerService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
            // firstResume makes the first connection play track 0. It is then cleared, so later
            // reconnects do not restart playback.
            if (this.player.firstResume) {
                this.player.playTrack(0);
                this.player.firstResume = false;
            }
        }
        this.player.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.player.bound = false;
    }
}
