/*
 * Receiver for the playlist manager's broadcasts to Audio94035. A loaded or expanded result goes
 * through takePlaylist, but playsSamePlaylist is read first, while the activity still holds the
 * old playlist, so the service is compared with what it was playing. A not-loaded result asks the
 * activity to expand, and an expansion error ends the refresh indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from Audio94035's playlist manager to the activity. A load or expansion carries
 * the user's current repeat mode and play order into the new playlist.
 */
public class Audio94035$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio94035 audio;

    public Audio94035$PlaylistManagerReceiver(Audio94035 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Must run before takePlaylist replaces audio.playlist; swapping these two lines would
            // compare the service with the new playlist.
            boolean servicePlaysSamePlaylist = playsSamePlaylist();
            Playlist playlist = takePlaylist();
            if (playlist != null) {
                // Only the load path saves the playlist here; an expansion is saved by the
                // manager's SAVE_AFTER_EXPANDING flag.
                audio.savePlaylist();
                // A true value also means the service is bound, because playsSamePlaylist returns
                // false when audioService is null, so these calls never see a null service.
                if (servicePlaysSamePlaylist) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.reset();
                }
                audio.refreshSeekBar();
                // Blinking restarts only when the service is bound, plays this playlist and is
                // paused, so the time keeps flashing after a reload.
                if (audio.audioService != null && audio.isPlayingThisPlaylist()
                        && audio.audioService.getPlayerState() == PlayerState.Paused) {
                    audio.startBlinking();
                }
            }
        } else if ("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A missing or stale saved playlist is rebuilt by expansion.
            audio.expandPlaylist();
        } else if ("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean servicePlaysSamePlaylist = playsSamePlaylist();
            Playlist playlist = takePlaylist();
            // An expansion pushes to the service only when a playlist arrived and the service
            // played the same one.
            if (playlist != null && servicePlaysSamePlaylist) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
            }
            // Hidden even when the manager had no playlist, so the indicator never stays on after
            // an expansion result.
            audio.hideProgressAction();
        } else if ("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do here.
        } else if ("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is ignored.
            if (statusName != null) {
                // valueOf throws for a STATUS name that is not a PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                // Only an expansion failure ends the refresh indicator that the expansion started.
                if (status == PlaylistStatus.ERROR_EXPANDING) {
                    audio.hideProgressAction();
                }
            }
        }
    }

    /**
     * True if the service plays the activity's playlist, or has none. Read before the activity's
     * playlist is replaced.
     */
    private boolean playsSamePlaylist() {
        // Examples: a service with a null playlist gives true, a playlist that isSameAs rejects
        // gives false, and an unbound service gives false.
        return (audio.audioService != null) && ((audio.audioService.getPlaylist() == null)
                || audio.audioService.getPlaylist().isSameAs(audio.playlist));
    }

    /**
     * Takes the manager's playlist with the user's repeat mode and play order, hands it to the
     * service and shows it. Returns null when the manager has none.
     */
    private Playlist takePlaylist() {
        // Both modes are read before audio.playlist is replaced, so they reflect the state before
        // the swap.
        RepeatMode repeatMode = audio.getRepeatMode();
        PlayOrder playOrder = audio.getShuffleMode();
        Playlist playlist = Audio94035_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            // The manager's playlist object becomes the activity's own, and every later step reads
            // audio.playlist.
            audio.playlist = playlist;
            audio.playlist.setRepeatMode(repeatMode);
            audio.playlist.setPlayOrder(playOrder);
            audio.updateServicePlaylist(audio.playlist);
            // List state and indicators are refreshed only when a playlist arrived; a null result
            // leaves the screen as it was.
            audio.restoreListState(audio.getListView());
            audio.updateIndicators();
        }
        return playlist;
    }
}
