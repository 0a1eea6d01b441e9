/*
 * Runs when the player service binds to Audio95485. It records the service, updates the seek bar,
 * starts the refresh timer for a paused player, and then syncs playlists. If the service has no
 * tracks, it is given the activity's playlist. If it already holds the same playlist, the activity
 * and its adapter adopt the service's instance. If it holds a different one, nothing is changed. A
 * pending initial sync then plays the first track once, and the mode indicators are updated.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {
    final Audio95485 audio;

    PlayerServiceConnection4(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder boundService) {
        ServiceBinder binder = (ServiceBinder) boundService;
        audio.audioService = (AudioService) binder.getService();
        audio.isServiceBound = true;
        audio.updateSeekBar();

        // Only a Paused player starts the timer from here.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio95485.startRefreshTimer(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();

            // An empty service gets our playlist; otherwise we take over the service's one if it is the same
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            } else if (audio.playlist.isSameAs(serviceList)) {
                // From here on, the activity and the service share the same Playlist object.
                audio.playlist = serviceList;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);

                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) adapter.setPlaylist(serviceList);
            }

            // The flag is reset after playFirstTrack, so the first track starts at most once per
            // set flag; the check is skipped when playlist is null.
            if (audio.needsInitialSync) {
                Audio95485.playFirstTrack(audio);
                audio.needsInitialSync = false;
            }
        }

        // This runs even when no playlist was synced.
        Audio95485.updateModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        audio.isServiceBound = false;
    }
}
