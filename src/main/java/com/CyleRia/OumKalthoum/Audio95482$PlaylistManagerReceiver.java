/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist becomes the
 * activity's playlist with the user's repeat and shuffle settings kept, is pushed to the list and
 * indicators, and may replace the player service's playlist. A failed load falls back to
 * expanding, and the refresh spinner is hidden after an expand broadcast or an ERROR_EXPANDING
 * error.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95482$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95482 activity;

    public Audio95482$PlaylistManagerReceiver(Audio95482 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean replacePlaylist = true;
        final String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only hand the new playlist to the player if it still holds none or the current one.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                replacePlaylist = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            // The playlist is not in the intent; it is read from the manager's static holder.
            Playlist playlist = Audio95482_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateIndicators();
                // Only the loaded path calls savePlaylist; the expanded path below does not.
                this.activity.savePlaylist();
                // A true replacePlaylist means audioService was non-null in the check above.
                if (replacePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }
                this.activity.updatePlayerControls();
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                    this.activity.startBlinking();
                }
            }
        } else if ("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Any failed load, whatever its status, falls back to expandPlaylist.
            this.activity.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                replacePlaylist = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            Playlist playlist = Audio95482_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateIndicators();
                if (replacePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }
            }
            // Hide the "fetching playlist" spinner.
            this.activity.hideRefreshSpinner();
        } else if ("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // A saved playlist needs no handling here.
        } else if ("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The STATUS extra must be a PlaylistStatus name. Only ERROR_EXPANDING is acted
                // on; other statuses, CANCELLED_EXPANDING among them, leave the spinner as it is.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
