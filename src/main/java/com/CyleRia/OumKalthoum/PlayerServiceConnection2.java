/*
 * Connects the player service to Audio95479. It stores and flags the service, updates the seek bar
 * and starts blinking when the player is paused. It then brings the local and service playlists
 * together: a matching non-empty service list is adopted, and an empty or missing one receives the
 * local list. Each of those paths resets the service and disables auto play. The pending initial
 * sync and the mode indicators are handled last.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio95479 owner;

    PlayerServiceConnection2(Audio95479 a) { owner = a; }

    @Override
    public final void onServiceConnected(ComponentName cn,
            IBinder binder) {
        owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        owner.serviceBound = true;
        owner.updateSeekBar();
        if (owner.audioService.getPlayerState() == PlayerState.Paused) {
            owner.startBlinking();
        }
        if (owner.playlist != null && owner.audioService != null) {
            Playlist serviceList = owner.audioService.getPlaylist();
            boolean listLoaded = serviceList != null
                    && serviceList.size() != 0;
            // If the service already holds a different non-empty playlist, nothing is replaced and
            // the service is not reset.
            if (listLoaded) {
                // A non-empty service list of the same playlist replaces the local list and adapter.
                if (owner.playlist.isSameAs(serviceList)) {
                    owner.playlist = serviceList;
                    owner.audioService.reset();
                    owner.audioService.setAutoPlay(false);
                    PlaylistAdapter pa = (PlaylistAdapter) owner.getListAdapter();
                    if (pa != null) {
                        pa.setPlaylist(serviceList);
                    }
                }
            } else {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.reset();
                owner.audioService.setAutoPlay(false);
            }
            // On a fresh start the list is restored and synced with the service once it is settled.
            if (owner.needsInitialSync) {
                owner.updateList(owner.getListView());
            }
        }
        owner.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName cn) {
        // The service reference stays set after disconnect; only serviceBound changes.
        owner.serviceBound = false;
    }
}
