/*
 * Applies the playlist manager's results to the owning activity. On a loaded or expanded playlist
 * it takes the static current playlist from the manager, reapplies the owner's repeat mode and
 * play order, and pushes the playlist into the audio service. A not-loaded result starts an
 * expansion instead, and an ERROR_EXPANDING error hides the refresh indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95477$PlaylistManagerReceiver extends BroadcastReceiver {
    public Audio95477$PlaylistManagerReceiver(Audio95477 audio)
    {
        super();
        this.owner = audio;
    }


    final Audio95477 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // When true, the service's playlist is replaced and the service reset. It turns false when
        // there is no service, or when the service already holds a playlist other than the
        // owner's.
        boolean playbackWasActive = true;
        String action = intent.getAction();

        // These action strings use the Audio95477 prefix, as Audio95477_PlaylistManager broadcasts
        // them.
        if ("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This comparison runs before owner.playlist is reassigned below, so it checks against
            // the previous playlist. Example: if the service holds A and the owner shows A, the
            // flag stays true and the service switches to the new playlist; if the service holds
            // B, the flag turns false and playback is left alone.
            if (null == this.owner.audioService || null != this.owner.audioService.getPlaylist() &&
                    !this.owner.audioService.getPlaylist().isSameAs(this.owner.playlist)) {
                playbackWasActive = false;
            }

            RepeatMode repeatMode = this.owner.getRepeatMode();
            PlayOrder playOrder = this.owner.getPlaylistMode();
            Playlist playlist = Audio95477_PlaylistManager.getCurrentPlaylist();

            if (null != playlist) {
                this.owner.playlist = playlist;
                // The owner's current repeat mode and play order override whatever the incoming
                // playlist carried.
                this.owner.playlist.setRepeatMode(repeatMode);
                this.owner.playlist.setPlayOrder(playOrder);

                this.owner.updateServicePlaylist(this.owner.playlist);

                this.owner.restoreListPosition(this.owner.getListView());
                this.owner.updateModeIcons();
                // Only the load path writes the playlist back to a file; the expand path below
                // does not.
                this.owner.savePlaylistToFile();

                if (playbackWasActive) {
                    // audioService is non-null here, because a null service clears the flag above.
                    this.owner.audioService.setPlaylist(this.owner.playlist);
                    this.owner.audioService.reset();
                }

                this.owner.updateSeekBar();

                if (null != this.owner.audioService && (this.owner.isPlayingPlaylist() &&
                        this.owner.audioService.getPlayerState() == PlayerState.Paused)) {
                    this.owner.startProgressTicker();
                }
            }
        } else if ("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.owner.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (null == this.owner.audioService || (null != this.owner.audioService.getPlaylist() &&
                    !this.owner.audioService.getPlaylist().isSameAs(this.owner.playlist))) {
                playbackWasActive = false;
            }

            RepeatMode repeatMode = this.owner.getRepeatMode();
            PlayOrder playOrder = this.owner.getPlaylistMode();
            Playlist playlist = Audio95477_PlaylistManager.getCurrentPlaylist();

            if (null != playlist) {
                this.owner.playlist = playlist;
                this.owner.playlist.setRepeatMode(repeatMode);
                this.owner.playlist.setPlayOrder(playOrder);

                this.owner.updateServicePlaylist(this.owner.playlist);

                this.owner.restoreListPosition(this.owner.getListView());
                this.owner.updateModeIcons();

                if (playbackWasActive) {
                    this.owner.audioService.setPlaylist(this.owner.playlist);
                    this.owner.audioService.reset();
                }
            }

            // The refresh indicator is hidden even when no current playlist was available.
            this.owner.hideRefreshProgress();
        } else if ("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Saving needs no further handling here.
        } else if ("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");

            if (null != status) {
                // valueOf throws if the STATUS extra is not a PlaylistStatus name; of all
                // statuses, only ERROR_EXPANDING gets a response.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        this.owner.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
