/*
 * Applies the playlist manager's results to the activity. When a playlist is loaded or expanded,
 * it takes the one stored statically in Audio95493_PlaylistManager, reapplies the activity's own
 * repeat and shuffle modes, and pushes it to the service playlist, list view and indicators. A
 * PLAYLIST_NOT_LOADED broadcast makes the activity request an expansion, whose outcome comes back
 * here as PLAYLIST_EXPANDED or as ERROR.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95493$PlaylistManagerReceiver extends  BroadcastReceiver {
        final Audio95493 activity;

        public Audio95493$PlaylistManagerReceiver(Audio95493 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // These actions must match the ones Audio95493_PlaylistManager sends exactly to be
            // delivered.
            if ("com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean updatePlayer = true;
                // Evaluated before activity.playlist is replaced. Since && binds tighter than ||,
                // the player is left alone when there is no service, or when the service holds a
                // playlist that is not the same as the activity's old one; a service with no
                // playlist is updated.
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))
                    updatePlayer = false;
                // Captured from the activity so that the modes the user chose override the ones
                // stored in the new playlist.
                RepeatMode repeatMode = this.activity.getRepeatMode();
                PlayOrder playOrder = this.activity.getShuffleMode();
                // This reads the static playlist of Audio95493_PlaylistManager.
                Playlist pl = Audio95493_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    this.activity.playlist = pl;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlayOrder(playOrder);
                    this.activity.updateServicePlaylist(this.activity.playlist);
                    this.activity.updateListView(this.activity.getListView());
                    this.activity.updateIndicators();
                    // Only the loaded path saves through the activity and restarts blinking for a
                    // paused player; the expanded path does neither.
                    this.activity.savePlaylist();
                    if (updatePlayer) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        // The service gets the new playlist and is reset only when it was playing
                        // the activity's previous playlist.
                        this.activity.audioService.reset();
                    }
                    this.activity.updateSeekBar();
                    if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused)
                        this.activity.startBlinking();
                }
            } else if ("com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
                this.activity.expandPlaylist();
            else if ("com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updatePlayer = true;
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))
                    updatePlayer = false;
                RepeatMode repeatMode = this.activity.getRepeatMode();
                PlayOrder playOrder = this.activity.getShuffleMode();
                Playlist pl = Audio95493_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    this.activity.playlist = pl;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlayOrder(playOrder);
                    this.activity.updateServicePlaylist(this.activity.playlist);
                    this.activity.updateListView(this.activity.getListView());
                    this.activity.updateIndicators();
                    if (updatePlayer) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.reset();
                    }
                }
                // The refresh progress is hidden even when no playlist was stored.
                this.activity.hideRefreshProgress();
            } else if ("com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // Any task of the playlist manager can report an error.
                String statusStr = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
                if (statusStr!=null)
                {
                    // Only ERROR_EXPANDING hides the refresh progress here; other error statuses
                    // are ignored. A STATUS that is not a PlaylistStatus constant name makes
                    // valueOf throw.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch(status)
                    {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
