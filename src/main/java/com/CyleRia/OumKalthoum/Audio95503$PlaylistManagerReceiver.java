/*
 * Applies playlist-manager results to the owning activity. A loaded or expanded playlist replaces
 * the activity's list, a missing one makes the activity expand a playlist instead, and an
 * expansion error hides the progress indicator. The new playlist comes from the static
 * Audio95503_PlaylistManager.getCurrentPlaylist. Saved and unrecognised broadcasts are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95503$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95503 activity;

    public Audio95503$PlaylistManagerReceiver(Audio95503 audio95503) {
        this.activity = audio95503;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // Hand the new playlist to the audio service only if it has none or is already on this playlist
        boolean updateAudioService = true;
        String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced, so it compares the service with the
            // playlist the activity has shown until now. Example: with the service on A and the
            // activity on A, it stays true; with the service on B, false; a service with no
            // playlist gives true; no service gives false, which also guards the playerService
            // calls below.
            if (this.activity.playerService == null || (this.activity.playerService.getPlaylist() != null && !this.activity.playerService.getPlaylist().isSameAs(this.activity.playlist))) {
                updateAudioService = false;
            }
            // Read from the activity before the swap and applied afterwards, so the user's current
            // repeat mode and play order override those stored with the loaded playlist.
            com.CyleRia.OumKalthoum.RepeatMode repeatMode = this.activity.getRepeatMode();
            com.CyleRia.OumKalthoum.PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio95503_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateIndicators();
                // Only the load path calls savePlaylist on the activity; the expanded path below
                // does not.
                this.activity.savePlaylist();
                if (updateAudioService) {
                    this.activity.playerService.setPlaylist(this.activity.playlist);
                    this.activity.playerService.reset();
                }
                this.activity.refreshControls();
                // Restarts the ticker only when a bound service is paused while a playlist is
                // playing.
                if (!(this.activity.playerService == null || !this.activity.isPlayingPlaylist() || this.activity.playerService.getPlayerState() != PlayerState.Paused)) {
                    this.activity.startProgressTicker();
                }
            }
        } else if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no cached playlist could be used, the activity is asked to expand one instead.
            this.activity.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.playerService == null || (this.activity.playerService.getPlaylist() != null && !this.activity.playerService.getPlaylist().isSameAs(this.activity.playlist))) {
                updateAudioService = false;
            }
            com.CyleRia.OumKalthoum.RepeatMode repeatMode = this.activity.getRepeatMode();
            com.CyleRia.OumKalthoum.PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio95503_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateIndicators();
                if (updateAudioService) {
                    this.activity.playerService.setPlaylist(this.activity.playlist);
                    this.activity.playerService.reset();
                }
            }
            // Runs even when getCurrentPlaylist returns null, so the progress indicator is hidden
            // after every EXPANDED broadcast.
            this.activity.hideProgressAction();
        } else if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else {
            // Only ERROR gets past this point; other actions return without effect.
            if (!"com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.ERROR".equals(action)) {
                return;
            }
            String stringExtra = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // valueOf throws IllegalArgumentException on a name that is not a PlaylistStatus
                // constant. Of the valid names, only ERROR_EXPANDING has any effect.
                PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressAction();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
