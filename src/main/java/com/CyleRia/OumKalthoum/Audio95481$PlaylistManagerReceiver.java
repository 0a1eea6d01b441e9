/*
 * Applies PlaylistManager results to the Audio95481 screen. A loaded or expanded playlist is taken
 * from the manager's static field, given the screen's current repeat and shuffle modes, and shown
 * in the list. When the AudioService has no playlist or the same one, it gets the new playlist and
 * a reset. A failed load starts an expansion, and an ERROR carrying ERROR_EXPANDING status hides
 * the refresh indicator.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives notifications from PlaylistManager; updates activity state.
public class Audio95481$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95481 activity;

    public Audio95481$PlaylistManagerReceiver(Audio95481 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so isSameAs compares against the old
            // playlist: the player is switched only if it had none or was playing this screen's
            // list.
            boolean updatePlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // The modes are read from the screen before the swap and applied to the new playlist,
            // so a reload keeps the user's current repeat and shuffle choices.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist newPlaylist = Audio95481_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                activity.updateServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());

                activity.updateModeIndicators();
                // Only the loaded case calls activity.savePlaylist; the expanded case does not.
                activity.savePlaylist();
                if (updatePlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
                activity.refreshPlaybackControls();
                // After the reset, a paused player on this playlist gets its time blinking again.
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
                    activity.startTimeBlink();
            }
        }

        else if ("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that is stale, missing, unreadable or cancelled is rebuilt by expansion
            // instead.
            activity.expandPlaylist();
        }

        else if ("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updatePlayer = activity.audioService != null && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist newPlaylist = Audio95481_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                activity.updateServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());

                activity.updateModeIndicators();

                if (updatePlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // The refresh indicator is hidden even when no playlist was published.
            activity.hideRefreshProgress();
        }

        else if ("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }


        else if ("com.CyleRia.OumKalthoum.Audio95481.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Only ERROR_EXPANDING has an effect; every other error status is ignored.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                }
            }
        }
    }
}
