package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding to the audio service, syncs the activity's playlist with the one the service holds.
 */
final class Audio95492ServiceConnection implements ServiceConnection {
    final private Audio95492 audio;

    Audio95492ServiceConnection(Audio95492 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        audio.refreshUi();
        Audio95492.access$4000();
        // A paused player gets extra handling right after binding.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio95492.access$6800(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A non-empty service playlist is taken over only if it differs, and then it replaces
            // the activity's list and the adapter's data.
            if (serviceList != null && serviceList.size() != 0) {
                if (audio.playlist.isDifferent(serviceList)) {
                    audio.playlist = serviceList;
                    audio.audioService.play();
                    audio.audioService.setListener(Audio95492.access$4800());
                    Audio95492.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.play();
                audio.audioService.setListener(Audio95492.access$4800());
            }

            Audio95492.access$4800();
            // A pending resume request is handled only after the playlist is in place.
            if (audio.resumeRequested) {
                Audio95492.access$7600(audio);
                Audio95492.access$7700(audio);
            }
        }

        Audio95492.access$7100(audio);

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService still holds the old reference.
        audio.serviceBound = false;
    }
}
