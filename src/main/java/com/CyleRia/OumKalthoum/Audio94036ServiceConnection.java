/*
 * On bind, stores the audio service on the Audio94036 activity, refreshes progress, and reconciles
 * the activity's playlist with the service's one. The first bind that has a local playlist then
 * plays track 0, and mode icons are refreshed last in every case.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio94036ServiceConnection implements ServiceConnection {
    final Audio94036 audio;

    Audio94036ServiceConnection(Audio94036 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.bound = true;
        audio.updatePlaybackProgress();
        // A paused player blinks its time right after bind, before the playlist is reconciled.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.startPositionTimer();
        }

        if (audio.playlist != null && audio.audioService != null) {

            Playlist playlist = audio.audioService.getPlaylist();
            // Three cases: service playlist non-empty and isSameAs the local one, so the service's
            // instance replaces the local one and the adapter shows it; non-empty but different,
            // so nothing changes; null or empty, so the local playlist is pushed to the service.
            // Both acting paths reset the service and turn auto-play off.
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
            }
            else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            }

            // firstLoad is cleared after the first playTrack(0), so later rebinds do not restart
            // from the top; it is only checked when a local playlist exists.
            if (audio.firstLoad) {
                audio.playTrack(0);
                audio.firstLoad = false;
            }
        }

        audio.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.bound = false;
    }
}
