package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player UI to the playback service and reconciles its playlist with the service's.
 */
final class PlayerServiceConnection16 implements ServiceConnection{
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
        player.audioService = (AudioService)((ServiceBinder) ibinder).getService();
        player.serviceConnected = true;
        player.updateControls();
        // Progress updates are stopped before the state is checked, so a paused service shows a
        // static position.
        Audio95428.stopProgressUpdates();
        if(player.audioService.getState() == PlayerState.Paused)
            Audio95428.showPausedState(player);
        if(player.playlist != null && player.audioService != null){
            Playlist playlist = player.audioService.getPlaylist();
            // The service has no playlist, so it adopts this one.
            if(playlist == null || playlist.size() == 0){
                player.audioService.setPlaylist(player.playlist);
                player.audioService.prepare();
                player.audioService.setRequestCode(Audio95428.getRequestCode());
            } else
            if(player.playlist.matches(playlist)){
                player.playlist = playlist;
                player.audioService.prepare();
                player.audioService.setRequestCode(Audio95428.getRequestCode());
                Audio95428.getRequestCode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio95428.getRequestCode();
            // The list position and playback state are restored only when a restore is pending,
            // and only inside the playlist branch.
            if(player.restoreScrollPending){
                Audio95428.restoreListPosition(player);
                Audio95428.restorePlaybackState(player);
            }
        }
        // Runs whether or not a playlist was present.
        Audio95428.onPlaylistReady(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname){
        player.serviceConnected = false;
    }

    PlayerServiceConnection16(Audio95428 audio95428){
        player = audio95428;
    }

    final Audio95428 player;
}
