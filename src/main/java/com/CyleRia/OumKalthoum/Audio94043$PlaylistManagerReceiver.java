/*
 * Applies playlist manager broadcasts to the owner screen. Loaded and expanded results both take
 * the manager's current playlist, apply the owner's repeat mode and play order, and refresh the
 * list. The player service is switched only if it held no playlist or the owner's previous one. A
 * not-loaded result falls back to expanding the playlist. An expansion error hides the refresh
 * progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94043$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio94043 owner;
    public Audio94043$PlaylistManagerReceiver(final Audio94043 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only update the player if it has no playlist or still holds the current one
            boolean updatePlaylist = owner.audioService != null && (owner.audioService.getPlaylist() == null ||
                    owner.audioService.getPlaylist().isSameAs(owner.playlist));
            // The modes are read before owner.playlist is replaced, so the user's current settings
            // carry over instead of the ones stored with the new playlist.
            final RepeatMode repeatMode = owner.getRepeatMode();
            final PlayOrder playlistMode = owner.getPlaylistMode();
            final Playlist newPlaylist = Audio94043_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                owner.playlist = newPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playlistMode);
                owner.updateServicePlaylist(owner.playlist);
				owner.refreshList(owner.getListView());
                owner.updateModeIndicators();
                // Only the loaded branch saves; the expanded branch leaves saving to the manager's
                // save-after-expanding option.
                owner.savePlaylist();
                // updatePlaylist was computed before owner.playlist was reassigned, so it compares
                // against the old playlist. If the service is playing some other playlist, it is
                // left untouched.
                if (updatePlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }
                owner.refreshPlaybackUi();
                // A paused player gets its blinking time display restarted, matching how the
                // Paused state is handled elsewhere.
                if (owner.audioService != null && owner.isPlayingPlaylist() && owner.audioService.getPlayerState() == PlayerState.Paused) {
                    owner.startTimeBlink();
                }
            }
        } else if ("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Any not-loaded outcome, such as a stale or missing file, leads to expansion, which
            // rebuilds the playlist.
            owner.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Only update the player if it has no playlist or still holds the current one
            boolean updatePlaylist = owner.audioService != null && (owner.audioService.getPlaylist() == null ||
                    owner.audioService.getPlaylist().isSameAs(owner.playlist));
            final RepeatMode repeatMode = owner.getRepeatMode();
            final PlayOrder playlistMode = owner.getPlaylistMode();
            final Playlist newPlaylist = Audio94043_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                owner.playlist = newPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playlistMode);
                owner.updateServicePlaylist(owner.playlist);
				owner.refreshList(owner.getListView());
                owner.updateModeIndicators();
                if (updatePlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }
			}
            // The progress is hidden even when the manager returns no playlist, so the indicator
            // cannot stay visible.
            owner.hideRefreshProgress();
        } else if ("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // NOP
        } else if ("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // Enum.valueOf throws on a status name that is not a PlaylistStatus constant. Of
                // all statuses, only ERROR_EXPANDING gets a response here.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        owner.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
