/*
 * Applies playlist manager broadcasts to the activity it is given. A loaded or expanded broadcast
 * fetches the new playlist from the static accessor, puts the activity's current repeat and
 * shuffle modes on it, hands it to the service and redraws the list. A not-loaded broadcast starts
 * an expansion instead, and an expand error hides the refresh progress. Only the loaded path also
 * saves the playlist and updates the seek bar and ticker.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95420$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95420 activity;

    public Audio95420$PlaylistManagerReceiver(Audio95420 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Playlist playlist;
        boolean serviceHasCurrentPlaylist = true;
        RepeatMode playlistRepeatMode;
        PlayOrder playlistShuffleMode;
        if ("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The flag is cleared when no service is set, or when the service's playlist fails
            // isSameAs against the activity's current playlist. A service with no playlist keeps
            // it true. The test runs before the activity's playlist is replaced, so it compares
            // against the old one.
            if ((this.activity.audioService == null) ||
                    ((this.activity.audioService != null) && (this.activity.audioService.getPlaylist() != null) &&
                            (!this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)))) {
                serviceHasCurrentPlaylist = false;
            }

            // The activity's repeat and shuffle modes are read before the new playlist is stored,
            // then written onto that playlist.
            playlistRepeatMode = this.activity.getRepeatMode();
            playlistShuffleMode = this.activity.getShuffleMode();
            playlist = Audio95420_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(playlistRepeatMode);
                this.activity.playlist.setPlayOrder(playlistShuffleMode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.populateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                this.activity.savePlaylist();
                if (serviceHasCurrentPlaylist) {
                    // The flag can only still be true when the service is set, so this call has a
                    // service to act on.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }
                this.activity.updateSeekBar();
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getPlayerState() ==
                        PlayerState.Paused) {
                    this.activity.startTicker();
                }
            }
        } else if ("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that failed for any reason falls back to building the playlist by expansion.
            this.activity.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if ((this.activity.audioService == null) ||
                    ((this.activity.audioService != null) && (this.activity.audioService.getPlaylist() != null) &&
                            (!this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)))) {
                serviceHasCurrentPlaylist = false;
            }

            playlistRepeatMode = this.activity.getRepeatMode();
            playlistShuffleMode = this.activity.getShuffleMode();
            playlist = Audio95420_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(playlistRepeatMode);
                this.activity.playlist.setPlayOrder(playlistShuffleMode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.populateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (serviceHasCurrentPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }
            }
            // The refresh progress is hidden even when no playlist is available.
            this.activity.hideRefreshProgress();
        } else if ("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The action variable is reused for the status name, which must be a PlaylistStatus
            // constant name. Only ERROR_EXPANDING has an effect.
            action = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (action != null) {
                switch (PlaylistStatus.valueOf(action)) {
                    case ERROR_EXPANDING: // apagar el wit
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
