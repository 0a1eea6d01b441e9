package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles playlists. An empty or null service playlist takes
 * this one.
 */
final class PlayerServiceConnectionAlt2 implements ServiceConnection{
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
        player.audioService = (AudioService)((ServiceBinder) ibinder).getService();
        player.serviceConnected = true;
        player.updateControls();
        // Updates are stopped first, so a paused state shows a static position.
        Audio95472.stopProgressUpdates();
        if(player.audioService.getState() == PlayerState.Paused)
            Audio95472.showPausedState(player);
        if(player.playlist != null && player.audioService != null){
            Playlist playlist = player.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0){
                // On a match, the UI adopts the service's list instance. A non-matching list is
                // not replaced.
                if(player.playlist.matches(playlist)){
                    player.playlist = playlist;
                    player.audioService.prepare();
                    player.audioService.setRequestCode(Audio95472.getRequestCode());
                    Audio95472.getRequestCode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else{
                player.audioService.setPlaylist(player.playlist);
                player.audioService.prepare();
                player.audioService.setRequestCode(
                		Audio95472.getRequestCode()
                		);
            }
            Audio95472.getRequestCode();
            // Restore runs only on first launch and only when a playlist exists.
            if(player.firstLaunch){
                Audio95472.restoreListPosition(player);
                Audio95472.restorePlaybackState(player);
            }
        }
        // Runs in every case.
        Audio95472.onPlaylistReady(player);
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
