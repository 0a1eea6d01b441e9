/*
 * ServiceConnection for the audio service. It stores the service, updates the controls and, when
 * playback is paused, starts the time blink. It then reconciles playlists, hands over a start of
 * track 0 on first launch and updates the mode indicators. Disconnecting only clears
 * serviceConnected.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt2 implements ServiceConnection{
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
        player.audioService = (AudioService)((ServiceBinder) ibinder).getService();
        player.serviceConnected = true;
        player.updateControls();
        // A paused service blinks its time right after bind.
        if(player.audioService.getPlayerState() == PlayerState.Paused)
            player.startTimeBlink();
        if(player.playlist != null && player.audioService != null){
            Playlist playlist = player.audioService.getPlaylist();
            // A service already holding tracks keeps them unless they are the same playlist. In
            // that case the player takes the service's instance, resets it, turns autoplay off and
            // points the adapter at it.
            if(playlist != null && playlist.size() != 0){
                if(player.playlist.isSameAs(playlist)){
                    player.playlist = playlist;
                    player.audioService.reset();
                    player.audioService.setAutoPlay(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else{
                // If the service has no playlist or an empty one, it receives the player's
                // playlist, is reset and has autoplay turned off.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reset();
                player.audioService.setAutoPlay(false);
            }
            // The first track plays only on first launch and only when a playlist exists.
            if(player.firstLaunch){
                // firstLaunch is cleared after the play call, so track 0 is started once per
                // activity instance at most.
                player.playTrack(0);
                player.firstLaunch = false;
            }
        }
        // Runs on every connect, even when player.playlist is null.
        player.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname){
        player.serviceConnected = false;
    }

    PlayerServiceConnectionAlt2( Audio95472  Audio95472){
        player = Audio95472;
    }

    final Audio95472 player;
}
