/*
 * Applies playlist-manager broadcasts to Audio94055. A loaded or expanded playlist is fetched from
 * Audio94055_PlaylistManager.getCurrentPlaylist, given the activity's current repeat mode and play
 * order, and pushed to the list, mode indicators and audio service. A not-loaded result triggers
 * an expand, and an ERROR_EXPANDING error hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94055$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio94055 activity;

    public Audio94055$PlaylistManagerReceiver(Audio94055 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        final String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one; a service with no playlist counts as the same.
            final boolean serviceHasSamePlaylist = this.activity.audioService != null &&
                (this.activity.audioService.getPlaylist() == null ||
                this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
            // Modes are read before the swap so the current settings carry over to the new
            // playlist.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist playlist = null;

            playlist = Audio94055_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only the load path saves the playlist through the activity.
                this.activity.savePlaylist();

                if (serviceHasSamePlaylist) {
                    // The service gets the new playlist and is reset only if it held the old one
                    // or none, so a different playlist keeps playing.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }

                this.activity.updateSeekBar();
                // A paused player gets its ticker restarted after the seek bar update.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() &&
                        this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                    this.activity.startProgressTicker();
                }

                this.activity.refreshCacheStates();
            }
        } else if ("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Attempt to expand playlist.
            this.activity.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean serviceHasSamePlaylist = this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null ||
                            this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist playlist = null;

            playlist = Audio94055_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (serviceHasSamePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }
                this.activity.refreshCacheStates();
            }
            // Progress is hidden even when no playlist was available.
            this.activity.hideRefreshProgress();
        } else if ("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on a string that is not a PlaylistStatus name; only
                // ERROR_EXPANDING causes any action.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
