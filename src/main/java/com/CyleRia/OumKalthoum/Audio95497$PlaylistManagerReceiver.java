/*
 * Applies playlist-manager results to the parent activity. A loaded or expanded playlist is taken
 * from Audio95497_PlaylistManager.getCurrentPlaylist and given the activity's current repeat and
 * shuffle settings. It is then pushed to the list view and indicators, and handed to the audio
 * service only if the service had no playlist or the same one. A failed load falls back to
 * expanding the playlist, and expand results or expand errors close the refresh progress
 * indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95497$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio95497 activity;

    /**
     * Constructor that prevents a default constructor from being created
     *
     * @param parent the activity that created the receiver
     */
    public Audio95497$PlaylistManagerReceiver(Audio95497 parent) {
        super();
        activity = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so the service's playlist is compared
            // with the old one. The service is reset onto the new playlist only when it held none
            // or held this same playlist, and a different playlist is left alone.
            boolean load = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            // Keep the current repeat and play order settings
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getShuffleMode();
            Playlist newPlaylist = null;
            newPlaylist = Audio95497_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.updateIndicators();
                // Only a loaded playlist is saved here; the expanded branch below skips this step.
                activity.savePlaylist();
                if (load) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
                // Update the seekbar
                activity.updateSeekBar();
                if (activity.audioService != null) {
                    if (activity.isPlayingPlaylist()) {
                        // Once the views are rebuilt, a player that is already paused gets the
                        // blinking indicator again.
                        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
                            activity.startBlinking();
                        }
                    }
                }

            }
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load is not shown as an error; the activity builds the playlist by
            // expansion instead.
            activity.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean load = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            // Keep the current repeat and play order settings
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getShuffleMode();
            Playlist newPlaylist = null;
            newPlaylist = Audio95497_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.updateIndicators();
                if (load) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // Runs whether or not a playlist was available, so the progress indicator closes on
            // every expanded broadcast.
            activity.hideRefreshProgress();
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING is acted on, and other statuses are ignored; valueOf throws for
            // a name that is not a PlaylistStatus.
            String extra = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (extra != null) {
                PlaylistStatus status= PlaylistStatus.valueOf(extra);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Dismiss progress dialog
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
