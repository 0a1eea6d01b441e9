package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95503$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95503 activity;

    public Audio95503$PlaylistManagerReceiver(Audio95503 audio95503) {
        this.activity = audio95503;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // Hand the new playlist to the audio service only if it has none or is already on this playlist
        boolean updateAudioService = true;
        String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // With a null audio service this is false, which keeps the later audioService calls
            // from running.
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
                updateAudioService = false;
            }
            com.CyleRia.OumKalthoum.RepeatMode repeatMode = this.activity.getRepeatMode();
            com.CyleRia.OumKalthoum.PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio95503_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                // Keeps the user's repeat mode and play order, not the ones read from the cache.
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                Audio95503.setPlaylist(this.activity, this.activity.playlist);
                Audio95503.refreshList(this.activity, this.activity.getListView());
                Audio95503.onPlaylistChanged(this.activity);
                this.activity.savePlaylistToCache();
                if (updateAudioService) {
                    // Playback is reset so the service starts from the replaced list.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.resetPlayback();
                }
                Audio95503.onPlaybackStarted();
                this.activity.updatePlaybackUi();
                Audio95503.resetSeekBar();
                if (!(this.activity.audioService == null || !this.activity.isPlayingThisPlaylist() || this.activity.audioService.getState() != PlayerState.Paused)) {
                    Audio95503.onPlaybackPaused(this.activity);
                }
                Audio95503.updateCacheUi();
            }
        } else if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable cache, so the activity rebuilds the list by expanding it.
            this.activity.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
                updateAudioService = false;
            }
            com.CyleRia.OumKalthoum.RepeatMode repeatMode = this.activity.getRepeatMode();
            com.CyleRia.OumKalthoum.PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio95503_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                Audio95503.setPlaylist(this.activity, this.activity.playlist);
                Audio95503.refreshList(this.activity, this.activity.getListView());
                Audio95503.onPlaylistChanged(this.activity);
                if (updateAudioService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.resetPlayback();
                }
                Audio95503.updateCacheUi();
            }
            this.activity.hideRefreshProgress();
        } else if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else {
            if (!"com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.ERROR".equals(action)) {
                return;
            }
            String stringExtra = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Only an expansion failure hides the refresh indicator; other errors are
                        // ignored.
                        this.activity.hideRefreshProgress();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
