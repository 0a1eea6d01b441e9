/*
 * Connects Audio94039 to the audio service. On connect it stores the service and marks it bound,
 * then refreshes the seek bar, starts the blink for a paused player, reconciles the playlists and
 * refreshes the mode icons, in that order. On disconnect it only clears the bound flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for Audio94039. On bind, takes over the service's playlist when it
 * matches, or else gives the service this playlist; a fresh start plays the first track once.
 */
final class Audio94039ServiceConnection implements ServiceConnection {
    final Audio94039 audio;

    Audio94039ServiceConnection(Audio94039 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A binder that is not a ServiceBinder throws ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.isServiceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio94039.startTimeBlinking(audio);
        }
        // A non-empty service playlist that isSameAs rejects is left in place.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // An empty or missing service playlist gets the activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            } else if (audio.playlist.isSameAs(playlist)) {
                // The activity adopts the service's instance and gives it to the list adapter, so
                // both refer to one object.
                audio.playlist = playlist;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The first start plays the first track once.
            if (audio.needsInitialSync) {
                Audio94039.playFirstTrack(audio);
                // Cleared after the call, so a later rebind does not start the first track again.
                audio.needsInitialSync = false;
            }
        }
        Audio94039.refreshModeIcons(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.isServiceBound = false;
    }
}
