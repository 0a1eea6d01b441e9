/*
 * Updates the player screen when the playlist manager reports a result. A loaded or expanded
 * playlist replaces the player's playlist and is handed to the audio service, a playlist that
 * could not be loaded triggers an expansion, and an expansion error hides the progress indicator.
 * The playlist itself comes from Audio94044_PlaylistManager.getCurrentPlaylist(), not from the
 * intent.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the player screen. The action names it checks start with the
 * Audio94044 prefix, as the manager sends them.
 */
public class Audio94044$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio94044 player;
    public Audio94044$PlaylistManagerReceiver(Audio94044 player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the playlist is swapped: the service should switch to the new
            // playlist only when it has none or is playing the one this screen shows.
            boolean playing = player.audioService != null && (player.audioService.getPlaylist() == null || player.audioService.getPlaylist().isSameAs(player.playlist));

            // The screen's repeat and shuffle settings are carried over onto the new playlist and
            // override the values it was loaded with.
            RepeatMode repeatMode = player.getRepeatMode();
            PlayOrder shuffleMode = player.getShuffleMode();
            Playlist playlist = Audio94044_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                player.playlist = playlist;
                player.playlist.setRepeatMode(repeatMode);
                player.playlist.setPlayOrder(shuffleMode);
                Audio94044.updateServicePlaylist(player, player.playlist);
                Audio94044.bindListAdapter(player, player.getListView());
                Audio94044.updateModeIndicators(player);
                // Only the load path saves the playlist through the player; the expand path below
                // does not.
                player.savePlaylist();
                if (playing)
                {
                    // lancer "play" avec la nouvelle playlist
                    player.audioService.setPlaylist(player.playlist);
                    player.audioService.reset();
                }
                player.updateSeekBar();

                // If the service is paused on this playlist, the paused blink is restarted.
                if(player.audioService != null && player.isPlayingPlaylist() && player.audioService.getPlayerState() == PlayerState.Paused)
					Audio94044.startBlinking(player);

            }
        }
        else if ("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Any failed load falls back to building the playlist through expandPlaylist.
            player.expandPlaylist();
        }
        else if ("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playing = player.audioService != null && (player.audioService.getPlaylist() == null || player.audioService.getPlaylist().isSameAs(player.playlist));
            RepeatMode repeatMode = player.getRepeatMode();
            PlayOrder shuffleMode = player.getShuffleMode();
            Playlist playlist = Audio94044_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
               player.playlist = playlist;
                player.playlist.setRepeatMode(repeatMode);
                player.playlist.setPlayOrder(shuffleMode);
                Audio94044.updateServicePlaylist(player, player.playlist);
                Audio94044.bindListAdapter(player, player.getListView());
                Audio94044.updateModeIndicators(player);

                if (playing)
                {
                    // lancer "play" avec la nouvelle playlist
                    player.audioService.setPlaylist(player.playlist);
                    player.audioService.reset();
                }
            }
            // Progress is hidden even when no playlist was available.
            player.hideProgress();
        }
        else if ("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist is saved
        }
        else if ("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for an unknown status name. Only
                // ERROR_EXPANDING has an effect, hiding the progress shown while expanding.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus) {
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
