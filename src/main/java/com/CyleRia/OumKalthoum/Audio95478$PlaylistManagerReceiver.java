package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcast receiving of intents from the PlaylistManager service.
 */
public class Audio95478$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio95478 owner;

    public Audio95478$PlaylistManagerReceiver(Audio95478 owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            /* Whether the audio service should take the new playlist. */
            boolean restorePosition =
                (owner.audioService != null) &&
                !((owner.audioService.getPlaylist() != null) &&
                (!owner.audioService.getPlaylist().isSameAs(owner.playlist)));

            /* Get the current order mode to set on the new playlist. */
            final RepeatMode previousRepeatMode =
                owner.getRepeatMode();
            final PlayOrder previousOrderMode = owner.getShuffleMode();
            /* Update the playlist shown in the list view. */
            Playlist loadedPlaylist;
            // The playlist is taken from the static field, not the intent; the manager sets the
            // field before broadcasting.
            loadedPlaylist = Audio95478_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                owner.playlist = loadedPlaylist;
                /* Set the order to the previous playlists mode in the new playlist. */
                owner.playlist.setRepeatMode(previousRepeatMode);
                owner.playlist.setPlayOrder(previousOrderMode);
                /* Show the new playlist. */
                owner.updateServicePlaylist(owner.playlist);
                owner.updateList(owner.getListView());

                owner.updateModeIndicators();

                /* Save the playlist. */
                owner.savePlaylist();

                if (restorePosition) {
                    // The playlist is pushed only after the list view has been updated.
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }

                owner.updateSeekBar();


                /* Update the text to show the correct paused state. */
                if ((owner.audioService != null) && owner.isPlayingPlaylist()) {
                    if (owner.audioService.getPlayerState() == PlayerState.Paused) {
                        owner.startBlinking();
                    }
                }

            }

        } else if ("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            owner.expandPlaylist();

        } else if ("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            /* Whether the audio service should take the new playlist. */
            boolean restorePosition =
                (owner.audioService != null) &&
                !((owner.audioService.getPlaylist() != null) &&
                (!owner.audioService.getPlaylist().isSameAs(owner.playlist)));

            /* Get the current order mode to set on the new playlist. */
            final RepeatMode previousRepeatMode =
                owner.getRepeatMode();
            final PlayOrder previousOrderMode = owner.getShuffleMode();
            /* Update the playlist shown in the list view. */
            Playlist loadedPlaylist;
            loadedPlaylist = Audio95478_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                owner.playlist = loadedPlaylist;
                /* Set the order to the previous playlists mode in the new playlist. */
                owner.playlist.setRepeatMode(previousRepeatMode);
                owner.playlist.setPlayOrder(previousOrderMode);
                /* Show the new playlist. */
                owner.updateServicePlaylist(owner.playlist);
                owner.updateList(owner.getListView());

                owner.updateModeIndicators();

                if (restorePosition) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }

            }

            /* Disable the refresh progress icon. */
            owner.hideRefreshProgress();

        } else if ("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            /* The playlist was saved. */

        } else if ("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");

            if (statusString != null) {
                final PlaylistStatus status =
                    PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        /* Disable the refresh progress icon. */
                        owner.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
