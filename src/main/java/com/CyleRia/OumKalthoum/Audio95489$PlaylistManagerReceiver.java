/*
 * Reacts to the playlist manager's broadcasts for the owning screen. A loaded or expanded playlist
 * is fetched from Audio95489_PlaylistManager.getCurrentPlaylist(), given the owner's current
 * repeat and shuffle modes, shown in the list and handed to the audio service when allowed. A
 * not-loaded result starts an expansion, and an expansion result or expansion error hides the
 * refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95489$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio95489 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // hand the playlist to the service only if it has none or already holds this one
            boolean needPlay = (owner.audioService != null) && ((owner.audioService.getPlaylist() == null) || owner.audioService.getPlaylist().isSameAs(owner.playlist));
            // The modes are read before the playlist is swapped, so the user's current settings
            // carry over to the new playlist.
            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder play_order = owner.getShuffleMode();
            Playlist track_list = Audio95489_PlaylistManager.getCurrentPlaylist();
            // A null shared playlist leaves the screen and the service unchanged.
            if (track_list != null) {
                owner.playlist = track_list;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(play_order);
                owner.applyLoadedPlaylist(owner.playlist);
                owner.refreshListAdapter(owner.getListView());
                owner.updateModeIcons();
                // Only the loaded path saves through the owner; the expanded path does not.
                owner.savePlaylist();
                if (needPlay) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }

                owner.updateSeekBar();

                // A paused service playing our playlist gets the progress timer started, as a
                // Paused state broadcast would.
                if ((owner.audioService != null) && (owner.isPlayingOurPlaylist())) {
                    if (owner.audioService.getPlayerState() == PlayerState.Paused) {
                        owner.startProgressTimer();
                    }
                }

            }
        } else if ("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Any failed load, whatever its status, leads to owner.expandPlaylist().
            owner.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, without saving or timer handling.
            boolean needPlay = (owner.audioService != null) &&
                    ((owner.audioService.getPlaylist() == null) ||
                            owner.audioService.getPlaylist().isSameAs(owner.playlist));
            RepeatMode repeat_mode = owner.getRepeatMode();
            PlayOrder play_order = owner.getShuffleMode();
            Playlist track_list = Audio95489_PlaylistManager.getCurrentPlaylist();
            if (track_list != null) {
                owner.playlist = track_list;
                owner.playlist.setRepeatMode(repeat_mode);
                owner.playlist.setPlayOrder(play_order);
                owner.applyLoadedPlaylist(owner.playlist);
                owner.refreshListAdapter(owner.getListView());
                owner.updateModeIcons();
                if (needPlay) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }
            }
            // Called even when no playlist is available, so the refresh progress always
            // ends.
            owner.hideRefreshProgress();
        } else if ("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once saved
        } else if ("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status_str = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (status_str != null) {
                // The status extra has to match a PlaylistStatus constant name for valueOf.
                PlaylistStatus playlist_status = PlaylistStatus.valueOf(status_str);
                switch (playlist_status) {
                    case ERROR_LOADING:
                        break;
                    case ERROR_SAVING:
                        break;
                    case ERROR_EXPANDING:
                        // Only an expansion error needs handling, so the refresh progress
                        // is still cleared. Load and save errors are ignored.
                        owner.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public Audio95489$PlaylistManagerReceiver(Audio95489 owner) {
        super();
        this.owner = owner;
    }

}
