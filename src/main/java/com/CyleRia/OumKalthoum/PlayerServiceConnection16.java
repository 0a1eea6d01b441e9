/*
 * Handles binding to the audio service. On connect, it stores the service, refreshes the controls
 * and starts the time blink if playback is paused. It then makes the service and the activity
 * agree on one playlist. Finally, it plays track 0 if a start is pending and refreshes the mode
 * indicators. On disconnect, it only clears serviceConnected.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection16 implements ServiceConnection{
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
        player.audioService = (AudioService)((ServiceBinder) ibinder).getService();
        player.serviceConnected = true;
        player.refreshControls();
        // A paused service blinks its time right after bind.
        if(player.audioService.getPlayerState() == PlayerState.Paused)
            Audio95428.startTicker(player);
        if(player.playlist != null && player.audioService != null){
            Playlist playlist = player.audioService.getPlaylist();
            // A service with no playlist or an empty one takes the player's playlist, is reset and
            // has autoplay turned off, so nothing starts by itself.
            if(playlist == null || playlist.size() == 0){
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reset();
                player.audioService.setAutoPlay(false);
            } else
            if(player.playlist.isSameAs(playlist)){
                player.playlist = playlist;
                player.audioService.reset();
                player.audioService.setAutoPlay(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // The first track plays once, only when a start is pending, and only inside the
            // playlist branch.
            if(player.restoreScrollPending){
                // restoreScrollPending is cleared right after playTrack(0), so a later rebind does
                // not restart the first track.
                player.playTrack(0);
                player.restoreScrollPending = false;
            }
        }
        // Runs on every connect, including when player.playlist is null.
        Audio95428.updateModeIndicators(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname){
        // Only the flag is cleared, and audioService keeps its last reference.
        player.serviceConnected = false;
    }

    PlayerServiceConnection16(Audio95428 audio95428){
        player = audio95428;
    }

    final Audio95428 player;
}
