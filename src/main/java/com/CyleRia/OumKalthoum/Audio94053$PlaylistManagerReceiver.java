/*
 * Installs the playlist manager's results into the owning Audio94053 screen. On a LOADED or
 * EXPANDED broadcast it takes the playlist from Audio94053_PlaylistManager's static current
 * playlist and applies the owner's repeat mode and play order to it. It then pushes the playlist
 * to the service, the list and the indicators, and attaches the player when the service had no
 * playlist or the same one. NOT_LOADED starts an expansion, and of the error statuses only
 * ERROR_EXPANDING is handled.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Inner class used to receive result broadcasts from the PlaylistManager service
 *
 */
@SuppressWarnings({ "unused", "ResultOfMethodCallIgnored" })

public class Audio94053$PlaylistManagerReceiver extends BroadcastReceiver {

    /* package */ final Audio94053 owner;

    public Audio94053$PlaylistManagerReceiver(Audio94053 audio94052) {
        this.owner = audio94052;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before owner.playlist is replaced, so isSameAs compares the service's
            // playlist with the old playlist; the player switches only when it was following this
            // screen's playlist or had none.
            boolean attachPlayerToNewPlaylist =
                (owner.audioService != null) &&
                (
                    (owner.audioService.getPlaylist() == null) ||
                    owner.audioService.getPlaylist().isSameAs(owner.playlist)
                );
            // Read before owner.playlist is replaced and applied to the new playlist, so the
            // settings already in effect override whatever the new playlist carried.
            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder playOrder   = owner.getPlaylistMode();
            Playlist loadedPlaylist = Audio94053_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                owner.playlist = loadedPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playOrder);
                Audio94053.updateServicePlaylist(owner, owner.playlist);
                owner.updateListAdapter(owner.getListView());
                Audio94053.updateIndicators(owner);
                // Only a loaded playlist is saved here; after an expansion, saving is left to the
                // manager's save-after-expanding option.
                owner.savePlaylist();
                if (attachPlayerToNewPlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    // Reset right after the new playlist is attached, so the player does not keep
                    // state from the old one.
                    owner.audioService.reset();
                }
                owner.refreshControls();
                // If playback is paused, the time blink is restarted, because refreshControls may
                // have redrawn the time.
                if ((owner.audioService != null) &&
                    (owner.isPlaylistPlaying()) &&
                    (owner.audioService.getPlayerState() == PlayerState.Paused)) {
                    Audio94053.startTimeBlink(owner);
                }
            }
        } else if ("com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A missing or stale stored playlist is rebuilt by asking the owner to expand one.
            owner.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean attachPlayerToNewPlaylist =
                (owner.audioService != null) &&
                (
                    (owner.audioService.getPlaylist() == null) ||
                    owner.audioService.getPlaylist().isSameAs(owner.playlist)
                );
            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder playOrder   = owner.getPlaylistMode();
            Playlist expandedPlaylist = Audio94053_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                owner.playlist = expandedPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playOrder);
                Audio94053.updateServicePlaylist(owner, owner.playlist);
                owner.updateListAdapter(owner.getListView());
                Audio94053.updateIndicators(owner);
                if (attachPlayerToNewPlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }
            }
            // The progress indicator is hidden even when no expanded playlist was found.
            owner.hideProgressIndicator();
        } else if (!"com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
                   "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString =
                intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    // Only a failed expansion hides the progress indicator; other error statuses
                    // are ignored.
                    case ERROR_EXPANDING:
                        owner.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }

        }
    }

}
