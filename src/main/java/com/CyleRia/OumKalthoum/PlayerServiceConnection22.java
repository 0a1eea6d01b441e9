/*
 * Runs when the player service binds to Audio95486. It stores the service, syncs the seek bar,
 * starts the refresh timer if playback is paused, and then reconciles playlists. An empty service
 * takes the activity's playlist. A service holding the same playlist keeps its own, and the
 * activity and adapter switch to it. A different non-empty playlist is left alone. A pending
 * initial sync then plays the first track once, and the mode indicators are refreshed.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22 implements ServiceConnection {
    final Audio95486 audio;

    PlayerServiceConnection22(Audio95486 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder boundService) {
        ServiceBinder binder = (ServiceBinder) boundService;
        audio.audioService = (AudioService) binder.getService();
        audio.isServiceBound = true;
        audio.updateSeekBar();

        // Only the Paused state starts the timer here; the other states leave it alone.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio95486.startRefreshTimer(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();

            // An empty service gets our playlist; otherwise we take over the service's one if it is the same
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            } else {
                if (audio.playlist.isSameAs(serviceList)) {
                    // The activity now holds the service's Playlist object, so both refer to one
                    // instance.
                    audio.playlist = serviceList;
                    audio.audioService.reset();
                    audio.audioService.setAutoPlay(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(serviceList);
                }
            }

            // The flag is cleared after playFirstTrack, so the first track is requested at most
            // once per set flag; with a null playlist it is not checked at all.
            if (audio.needsInitialSync) {
                Audio95486.playFirstTrack(audio);
                audio.needsInitialSync = false;
            }
        }

        // This runs whether or not a playlist was reconciled.
        Audio95486.updateModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        audio.isServiceBound = false;
    }
}
