/*
 * Turns playlist manager broadcasts into changes on the owning activity. A loaded or expanded
 * playlist is taken from Audio95475_PlaylistManager.getPlaylist() and keeps the activity's current
 * repeat mode and play order. It is then handed to the service, and the list and mode indicators
 * are refreshed. A failed load starts an expansion instead, and an expansion error only hides the
 * refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95475$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95475 owner;

    public Audio95475$PlaylistManagerReceiver(Audio95475 audio95475) {
        this.owner = audio95475;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            // Computed before owner.playlist is replaced. It is true when a service exists and
            // either holds no playlist or holds one that isSameAs the owner's previous playlist. A
            // service playing some other playlist is therefore not reset.
            boolean replacePlaylistAtAudioService = !(this.owner.audioService == null || (this.owner.audioService.getPlaylist() != null && !this.owner.audioService.getPlaylist().isSameAs(this.owner.playlist)));
            // The owner's current modes are taken before the swap and applied to the new playlist,
            // so the user's repeat and order settings carry over.
            RepeatMode repeatMode = this.owner.getRepeatMode();
            PlayOrder playlistMode = this.owner.getPlaylistMode();
            Playlist loadedPlaylist = Audio95475_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                this.owner.playlist = loadedPlaylist;
                this.owner.playlist.setRepeatMode(repeatMode);
                this.owner.playlist.setPlayOrder(playlistMode);
                this.owner.updateServicePlaylist(this.owner.playlist);
                this.owner.restoreListState(this.owner.getListView());
                this.owner.updateModeIndicators();
                // Only a loaded playlist is saved here; the expanded path skips this step.
                this.owner.savePlaylist();
                if (replacePlaylistAtAudioService) {
                    this.owner.audioService.setPlaylist(this.owner.playlist);
                    this.owner.audioService.reset();
                }
                this.owner.updateSeekBar();
                // If playback was paused, the time display starts blinking again after the seek
                // bar is refreshed.
                if (this.owner.audioService != null && this.owner.isPlayingPlaylist() && this.owner.audioService.getPlayerState() == PlayerState.Paused) {
                    this.owner.startTimeBlinking();
                }
                return;
            }
            return;
        } else if ("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            // Any failed load, whatever its status (stale, not found and so on), falls back to
            // building the playlist by expansion.
            this.owner.expandPlaylist();
            return;
        } else if ("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            boolean replacePlaylistAtAudioService = !(this.owner.audioService == null || (this.owner.audioService.getPlaylist() != null && !this.owner.audioService.getPlaylist().isSameAs(this.owner.playlist)));
            RepeatMode repeatMode = this.owner.getRepeatMode();
            PlayOrder playlistMode = this.owner.getPlaylistMode();
            Playlist expandedPlaylist = Audio95475_PlaylistManager.getPlaylist();
            if (expandedPlaylist != null) {
                this.owner.playlist = expandedPlaylist;
                this.owner.playlist.setRepeatMode(repeatMode);
                this.owner.playlist.setPlayOrder(playlistMode);
                this.owner.updateServicePlaylist(this.owner.playlist);
                this.owner.restoreListState(this.owner.getListView());
                this.owner.updateModeIndicators();
                if (replacePlaylistAtAudioService) {
                    this.owner.audioService.setPlaylist(this.owner.playlist);
                    this.owner.audioService.reset();
                }
            }
            // Progress is hidden even when no expanded playlist could be fetched, so the indicator
            // never stays up after an expansion reply.
            this.owner.hideRefreshProgress();
            return;
        } else if ("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
            return;
        } else {
            if ("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
                String statusString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // ERROR_EXPANDING is the only status that changes anything. The STATUS text
                    // must be a PlaylistStatus constant name.
                    switch (PlaylistStatus.valueOf(statusString)) {
                        case ERROR_EXPANDING:
                            this.owner.hideRefreshProgress();
                            return;
                        default:
                            return;
                    }
                }
                return;
            }
            return;
        }
    }
}
