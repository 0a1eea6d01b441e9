/*
 * Applies playlist-manager results to the Audio94036 screen. When a playlist is loaded or
 * expanded, it takes the shared current playlist, keeps the screen's repeat mode and play order,
 * and refreshes the service, the list and the icons. A failed load falls back to expanding the
 * playlist, and the refresh indicator is hidden when an expansion ends or fails.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94036$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio94036 audio;

    public Audio94036$PlaylistManagerReceiver(Audio94036 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Compared against audio.playlist before it is replaced, so this tests the old
            // playlist. A service with no playlist counts as a match.
            boolean audioServicePlaysSamePlaylist = false;     // TRUE if audioService is playing the same playlist as the freshly loaded or expanded one.

            if (audio.audioService != null) {
                if (audio.audioService.getPlaylist() != null) {
                    if (audio.audioService.getPlaylist().isSameAs(audio.playlist))
                        audioServicePlaysSamePlaylist = true;
                }
                else
                    audioServicePlaysSamePlaylist = true;
            }

            // Read before the swap and applied to the new playlist, so the modes chosen on screen
            // survive a reload.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder playOrder = audio.getPlaylistMode();

            Playlist playlist = Audio94036_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {

                audio.playlist = playlist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(playOrder);

                audio.updateServicePlaylist(audio.playlist);
                audio.refreshListAdapter(audio.getListView());
                audio.updateModeIcons();

                // Only the loaded path saves the playlist here.
                audio.savePlaylist();

                if (audioServicePlaysSamePlaylist) {
                    // The flag is set only inside the audioService null check, so the service is
                    // present here.
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.reset();
                }

                audio.updatePlaybackProgress();
                if (audio.audioService != null && audio.isPlayingPlaylist()) {
                    if (audio.audioService.getPlayerState() == PlayerState.Paused)
                        audio.startPositionTimer();
                }
            }
        }
        else if ("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When the stored playlist is stale, missing or unreadable, it is rebuilt by expanding
            // instead.
            audio.expandPlaylist();
        }
        else if ("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean audioServicePlaysSamePlaylist = false;     // TRUE if audioService is playing the same playlist as the freshly loaded or expanded one.

            if (audio.audioService != null) {
                if (audio.audioService.getPlaylist() != null) {
                    if (audio.audioService.getPlaylist().isSameAs(audio.playlist))
                        audioServicePlaysSamePlaylist = true;
                }
                else
                    audioServicePlaysSamePlaylist = true;
            }

            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder playOrder = audio.getPlaylistMode();

            Playlist playlist = Audio94036_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {

                audio.playlist = playlist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(playOrder);

                audio.updateServicePlaylist(audio.playlist);
                audio.refreshListAdapter(audio.getListView());
                audio.updateModeIcons();

                if (audioServicePlaysSamePlaylist) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.reset();
                }
            }

            // Runs even when no playlist was available, so the indicator never stays visible after
            // an expansion broadcast.
            audio.hideRefreshProgress();
        }
        else if ("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do here at the moment.
        }
        else if ("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatusString = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");

            if (playlistStatusString != null) {
                // valueOf throws on a name that is not a PlaylistStatus. Statuses without a case,
                // such as the cancelled ones, fall through and are ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);

                switch (playlistStatus) {
                    case ERROR_LOADING:
                        break;

                    case ERROR_EXPANDING:
                        audio.hideRefreshProgress();
                        break;

                    case ERROR_SAVING:
                        break;
                }
            }
        }
    }
}
