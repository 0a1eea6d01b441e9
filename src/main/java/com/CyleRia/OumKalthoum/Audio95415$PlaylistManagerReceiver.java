/*
 * Applies playlist manager broadcasts to the player. The loaded and expanded cases take the shared
 * playlist from Audio95415_PlaylistManager.getCurrentPlaylist(), keep the player's own repeat and
 * shuffle modes, hand the playlist to the service and rebind the track list. A not-loaded
 * broadcast starts expansion, so a failed load leads into an expand request. Of the error
 * broadcasts, only ERROR_EXPANDING has an effect: it hides the progress indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95415$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio95415 player;

    public Audio95415$PlaylistManagerReceiver(
            Audio95415 player) {
        super();
        this.player = player;    		
     
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The check runs before player.playlist is replaced, so it compares the service's
            // playlist with the old one. It is true when the service has no playlist or already
            // holds that one.
            boolean playerIsBusy =
                    player.audioService != null
                    && (player.audioService.getPlaylist() == null 
                        || player.audioService.getPlaylist().isSameAs(player.playlist));
            // The modes are read before the swap, so the settings now on screen override those
            // stored in the loaded playlist.
            RepeatMode repeatMode = player.getRepeatMode();
            PlayOrder playOrder = player.getShuffleMode();
            Playlist playlist = Audio95415_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                player.playlist = playlist;
                player.playlist.setRepeatMode(repeatMode);
                player.playlist.setPlayOrder(playOrder);
                player.updateServicePlaylist(player.playlist);
                player.bindListAdapter(player.getListView());
                player.updateModeIndicators();
                // Playlist loaded. Save it.
                player.savePlaylist();
                // Only when busy does the service switch to the new playlist and reset; a service
                // holding some other playlist keeps it.
                if (playerIsBusy) {
                    player.audioService.setPlaylist(player.playlist);
                    player.audioService.reset();
                }
                player.updateSeekBar();
                // The time blink is restored when the service sits paused on a playlist, as a
                // Paused state broadcast may not follow the reload.
                if (player.audioService != null
                        && player.isPlayingPlaylist()
                        && player.audioService.getPlayerState() 
                        == PlayerState.Paused) {
                    player.startTimeBlink();
                }
                player.refreshCacheStates();
            }
        } else if ("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist
            player.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // As in the loaded case, this is judged against the playlist the player held before
            // the expanded one replaces it. Unlike that case, no save or blink follows.
            boolean playerIsBusy =
                    player.audioService != null
                    && (player.audioService.getPlaylist() == null 
                        || player.audioService.getPlaylist().isSameAs(player.playlist));
            RepeatMode repeatMode = player.getRepeatMode();
            PlayOrder playOrder = player.getShuffleMode();
            Playlist playlist = Audio95415_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                player.playlist = playlist;
                player.playlist.setRepeatMode(repeatMode);
                player.playlist.setPlayOrder(playOrder);
                player.updateServicePlaylist(player.playlist);
                player.bindListAdapter(player.getListView());
                player.updateModeIndicators();
                if (playerIsBusy) {
                    player.audioService.setPlaylist(player.playlist);
                    player.audioService.reset();
                }
                player.refreshCacheStates();
            }
            // The progress indicator is hidden even when no current playlist is available, so it
            // does not stay up after the expansion ends.
            player.hideProgress();
        } else if ("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String playlistStatusKey = 
                    intent.getStringExtra(
                            "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (playlistStatusKey != null) {
                // An unknown status name makes valueOf throw; every status other than
                // ERROR_EXPANDING is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusKey);
                switch (status) {
                case ERROR_EXPANDING:
                    player.hideProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
