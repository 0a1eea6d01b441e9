package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Same service sync as the one used by Audio95485, here for Audio95486: push our playlist to an
 * empty service, or take over an identical one.
 */
final class PlayerServiceConnection22 implements ServiceConnection {
    final Audio95486 audio;

    PlayerServiceConnection22(Audio95486 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder boundService) {
        // The cast needs a binder from this process; a binder from another process would throw
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) boundService;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        // The service and flag are assigned first, so the refresh sees a bound service.
        audio.refreshUi();

        Audio95486.access$4000();

        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio95486.access$6800(audio);
        }

        // This null check comes after audioService has already been used, so it only catches
        // getService() returning null.
        if (audio.currentPlaylist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();

            // An empty service gets our playlist; otherwise we take over the service's one if it is the same
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.currentPlaylist);
                audio.audioService.reload();
                audio.audioService.setRepeatMode(Audio95486.access$4800());
            } else {
                // A non-empty service playlist that is different is left alone, and so is ours.
                if (audio.currentPlaylist.isSame(serviceList)) {
                    // The service's instance is adopted so that edits reach the list being played.
                    audio.currentPlaylist = serviceList;
                    audio.audioService.reload();
                    audio.audioService.setRepeatMode(Audio95486.access$4800());
                    Audio95486.access$4800();

                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(serviceList);
                }
            }

            Audio95486.access$4800();

            // Pending resume work runs only after playlist sync.
            if (audio.resumePending) {
                Audio95486.access$7600(audio);
                Audio95486.access$7700(audio);
            }
        }

        Audio95486.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        // The reference to audioService is kept; only the flag is cleared.
        audio.serviceBound = false;
    }
}
