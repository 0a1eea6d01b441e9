package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, takes over the service's playlist when it matches, or else gives the service this
 * playlist.
 */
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
        Audio94036.access$4000();
        // A paused player gets access$6800 right after bind, before the playlist is reconciled.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio94036.access$6800(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {

            Playlist playlist = audio.audioService.getPlaylist();
            // When the service's playlist is null or empty, this activity's playlist replaces it.
            if (playlist != null && playlist.size() != 0) {
                // A non-empty playlist that does not match is left alone, and no configure is
                // done.
                if (audio.playlist.isSameAs(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.configure(Audio94036.access$4800());
                    Audio94036.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.configure(Audio94036.access$4800());
            }

            Audio94036.access$4800();
            // The two first-load steps run only when a playlist exists.
            if (audio.firstLoad) {
                Audio94036.access$7600(audio);
                Audio94036.access$7700(audio);
            }
        }

        Audio94036.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.bound = false;
    }
}
