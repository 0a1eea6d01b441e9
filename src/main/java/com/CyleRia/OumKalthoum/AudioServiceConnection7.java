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
        // The binder is assumed to be a ServiceBinder wrapping an AudioService; any other type
        // throws.
        audio.audioService = (AudioService) ((ServiceBinder) binder).a();
        audio.serviceBound = true;

        audio.updatePlaybackUi();
        Audio95502.refreshPlaybackState();

        // Restores the paused look when the service was already paused on connect.
        if (audio.audioService.u() == PlayerState.Paused) {
            audio.syncPausedState();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist plist = audio.audioService.t();
            // An empty or missing service playlist is replaced by this activity's playlist.
            if (plist == null || plist.c() == 0) {
                audio.audioService.a(audio.playlist);
                audio.audioService.b();
                audio.audioService.c(Audio95502.getCurrentIndex());
            } else {
                // When the playlists match, the service's instance is adopted so both share one
                // object.
                if (audio.playlist.a(plist)) {
                    audio.playlist = plist;
                    audio.audioService.b();
                    audio.audioService.c(Audio95502.getCurrentIndex());

                    Audio95502.getCurrentIndex();
                    PlaylistAdapter ps = (PlaylistAdapter) audio.getListAdapter();

                    // The adapter may not exist yet; when present it is pointed at the shared
                    // playlist.
                    if (ps != null) {
                        ps.a(plist);
                    }
                }
            }

            Audio95502.getCurrentIndex();
            // Saved list and scroll positions are restored only when a start is pending.
            if (audio.autoStartPending) {
                audio.restoreListState();
                audio.restoreScrollState();
            }
        }

        // Runs on every connect, even when no playlist is set.
        audio.updateUiAfterConnect();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
