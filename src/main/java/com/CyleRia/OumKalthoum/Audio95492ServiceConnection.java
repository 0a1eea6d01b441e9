/*
 * On binding, stores the playback service on the Audio95492 activity, refreshes the seek bar, and
 * reconciles the activity's playlist with the service's before updating the mode indicators. A
 * matching non-empty service playlist replaces the activity's, while a null or empty one is
 * replaced by the activity's. Disconnecting only clears isServiceBound.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95492ServiceConnection implements ServiceConnection {
    final private Audio95492 audio;

    Audio95492ServiceConnection(Audio95492 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.isServiceBound = true;
        audio.updateSeekBar();
        // The refresh timer is started here only when the player is paused.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio95492.startRefreshTimer(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A non-empty service playlist is taken over only if it matches, and then it replaces
            // the activity's list and the adapter's data.
            if (serviceList != null && serviceList.size() != 0) {
                // A non-matching service playlist is left alone on both sides, with no reset or
                // autoplay change.
                if (audio.playlist.isSameAs(serviceList)) {
                    audio.playlist = serviceList;
                    // Whenever a playlist is adopted, the service is reset with autoplay off.
                    audio.audioService.reset();
                    audio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            }

            // The flag is cleared after the first call, so a later rebind does not replay the
            // first track.
            if (audio.needsInitialSync) {
                Audio95492.playFirstTrack(audio);
                audio.needsInitialSync = false;
            }
        }

        // The indicators update even when there was no playlist to reconcile.
        Audio95492.updateModeIndicators(audio);

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.isServiceBound = false;
    }
}
