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
            boolean needPlay = (owner.service != null) && ((owner.service.getPlaylist() == null) || owner.service.getPlaylist().isSameAs(owner.playlist));
            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder play_order = owner.getPlayOrder();
            // The loaded playlist travels through a static field rather than the intent. This
            // receiver reads it from Audio95489_PlaylistManager.
            Playlist track_list = Audio95489_PlaylistManager.getCurrentPlaylist();
            if (track_list != null) {
                owner.playlist = track_list;
                // The user's current repeat mode and play order override whatever the loaded
                // playlist carried.
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(play_order);
                owner.updateListAdapter(owner.playlist);
                owner.updateListView(owner.getListView());
                owner.updatePlaylistViews();
                owner.updatePlaylistInfo();
                if (needPlay) {
                    owner.service.setPlaylist(owner.playlist);
                    owner.service.play();
                }

                Audio95489.clearNotification();
                owner.updateNowPlaying();
                Audio95489.updateSeekBar();

                if ((owner.service != null) && (owner.isActive())) {
                    if (owner.service.getState() == PlayerState.Paused) {
                        owner.showPausedState();
                    }
                }

                Audio95489.updateCachedTracks();
            }
        } else if ("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            owner.onPlaylistNotLoaded();
        } else if ("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean needPlay = (owner.service != null) &&
                    ((owner.service.getPlaylist() == null) ||
                            owner.service.getPlaylist().isSameAs(owner.playlist));
            RepeatMode repeat_mode = owner.getRepeatMode();
            PlayOrder play_order = owner.getPlayOrder();
            Playlist track_list = Audio95489_PlaylistManager.getCurrentPlaylist();
            if (track_list != null) {
                owner.playlist = track_list;
                owner.playlist.setRepeatMode(repeat_mode);
                owner.playlist.setPlayOrder(play_order);
                owner.updateListAdapter(owner.playlist);
                owner.updateListView(owner.getListView());
                owner.updatePlaylistViews();
                if (needPlay) {
                    owner.service.setPlaylist(owner.playlist);
                    owner.service.play();
                }
                Audio95489.updateCachedTracks();
            }
            // Called even when no playlist is available, so the expansion-finished state always
            // ends.
            owner.onExpansionFinished();
        } else if ("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once saved
        } else if ("com.CyleRia.OumKalthoum.Audio95489.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status_str = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (status_str != null) {
                // An unknown status name makes valueOf throw IllegalArgumentException.
                PlaylistStatus playlist_status = PlaylistStatus.valueOf(status_str);
                switch (playlist_status) {
                    case ERROR_LOADING:
                        break;
                    case ERROR_SAVING:
                        break;
                    case ERROR_EXPANDING:
                        // Only an expansion error needs handling, so the expansion-finished state
                        // is still cleared. Load and save errors are ignored.
                        owner.onExpansionFinished();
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
