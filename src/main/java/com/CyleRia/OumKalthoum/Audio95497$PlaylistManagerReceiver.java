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
            // The service gets the new playlist only if it has none, or its current one matches
            // the one shown. Otherwise a different playlist that is playing is left alone.
            boolean load = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().matches(activity.playlist)));
            // Keep the current repeat and play order settings
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = null;
            // The broadcast carries no playlist, so the receiver reads the manager's static field.
            newPlaylist = Audio95497_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.showPlaylist(activity.playlist);
                activity.setUpListView(activity.getListView());
                activity.updatePlaylistViews();
                activity.savePlaylist();
                if (load) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reload();
                }
                // Update the seekbar and now playing text
                Audio95497.updateSeekBarMax();
                activity.updateSeekBar();
                Audio95497.refreshNowPlaying();
                if (activity.audioService != null) {
                    if (activity.isPlayingPlaylist()) {
                        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
                            activity.showPausedState();
                        }
                    }
                }

                Audio95497.refreshCacheState();
            }
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // If nothing was loaded from the file, the playlist is rebuilt from resources instead.
            activity.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean load = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().matches(activity.playlist)));
            // Keep the current repeat and play order settings
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = null;
            newPlaylist = Audio95497_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.showPlaylist(activity.playlist);
                activity.setUpListView(activity.getListView());
                activity.updatePlaylistViews();
                if (load) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reload();
                }
                Audio95497.refreshCacheState();
            }
            // The progress is hidden even when no playlist was found, so the dialog cannot stay
            // open.
            activity.hideProgress();
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CyleRia.OumKalthoum.Audio95497.PlaylistManager.broadcast.ERROR".equals(action)) {
            String extra = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (extra != null) {
                // valueOf throws if the STATUS extra is not a PlaylistStatus name.
                PlaylistStatus status= PlaylistStatus.valueOf(extra);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Dismiss progress dialog
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
