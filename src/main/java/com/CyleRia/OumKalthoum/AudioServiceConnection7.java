/*
 * Connects audio to the running AudioService. On connect it stores the service and sets the bound
 * flag, then refreshes the playback views. It then reconciles audio's playlist with the one the
 * service holds. On disconnect only the bound flag is cleared, and audio.audioService keeps its
 * last reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wrapper class to replace anonymous ServiceConnection for AudioService
 */
final class AudioServiceConnection7 implements ServiceConnection {
    final Audio95502 audio;

    AudioServiceConnection7(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder whose getService returns an AudioService, or the
        // casts throw ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;

        audio.updatePlaybackUi();

        // Blinks the time when the service was already paused on connect.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.startBlinking();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist plist = audio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by audio's list. The service is then
            // reset with auto-play off, so nothing starts by itself.
            if (plist == null || plist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            } else {
                // When the lists match, audio adopts the service's instance and gives it to the
                // list adapter, so both read one object. A list that differs is left alone.
                if (audio.playlist.isSameAs(plist)) {
                    audio.playlist = plist;
                    audio.audioService.reset();
                    audio.audioService.setAutoPlay(false);

                    PlaylistAdapter ps = (PlaylistAdapter) audio.getListAdapter();

                    if (ps != null) {
                        ps.setPlaylist(plist);
                    }
                }
            }

            // The list is refreshed, with its saved position and the pending auto-start, only when a
            // start is pending.
            if (audio.autoStartPending) {
                audio.refreshList(audio.getListView());
            }
        }

        audio.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
