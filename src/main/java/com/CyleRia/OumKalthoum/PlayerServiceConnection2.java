package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, aligns the activity's playlist with the service's and refreshes the UI.
 */
final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio95479 owner;

    PlayerServiceConnection2(Audio95479 a) { owner = a; }

    @Override
    public final void onServiceConnected(ComponentName cn,
            IBinder binder) {
        owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        owner.serviceBound = true;
        owner.updateSeekBar();
        owner.refreshPlaybackState();
        if (owner.audioService.getPlayerState() == PlayerState.Paused) {
            owner.restorePausedState();
        }
        if (owner.playlist != null && owner.audioService != null) {
            Playlist serviceList = owner.audioService.getPlaylist();
            // A null or empty service list counts as not loaded, so the local list is pushed.
            boolean listLoaded = serviceList != null
                    && serviceList.size() != 0;
            if (listLoaded) {
                // A differing non-empty service list replaces the local list and adapter.
                if (owner.playlist.isDifferentFrom(serviceList)) {
                    owner.playlist = serviceList;
                    owner.audioService.reloadPlaylist();
                    owner.audioService.setPlayMode(owner.getPlayMode());
                    owner.getPlayMode();
                    PlaylistAdapter pa = (PlaylistAdapter) owner.getListAdapter();
                    if (pa != null) {
                        pa.setPlaylist(serviceList);
                    }
                }
            } else {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.reloadPlaylist();
                owner.audioService.setPlayMode(owner.getPlayMode());
            }
            owner.getPlayMode();
            // Selection and scroll are restored only after the list is settled.
            if (owner.needsInitialSync) {
                owner.restoreListSelection();
                owner.restoreScrollPosition();
            }
        }
        owner.refreshPlaybackUi();
    }

    @Override
    public final void onServiceDisconnected(ComponentName cn) {
        owner.serviceBound = false;
    }
}
