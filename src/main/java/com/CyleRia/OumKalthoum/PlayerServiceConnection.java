/*
 * Connects the player service to Audio95478. On connect it stores the service, refreshes the seek
 * bar and starts blinking if the player is paused. It then reconciles playlists. A non-empty
 * service list that matches the local one replaces it, while a missing or empty one is given the
 * local list. Both of those paths reset the service and turn auto play off. Finally it runs the
 * initial list sync when needed and refreshes the mode indicators.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio95478 owner;

    PlayerServiceConnection(Audio95478 a) { owner = a; }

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
            // A non-empty service list for a different playlist is left alone. Neither list
            // changes and the service is not reset.
            if (listLoaded) {
                // A non-empty service list of the same playlist replaces the local list and
                // adapter.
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
        // Only the bound flag is cleared; the audioService reference is kept.
        owner.serviceBound = false;
    }
}
