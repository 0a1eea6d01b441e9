/*
 * Reacts to playlist manager broadcasts for the owning Audio94049 activity. LOADED and EXPANDED
 * both take the shared current playlist, reapply the user's stored repeat mode and play order,
 * push the list to the service and refresh the list view. Playback restarts only when the service
 * had no list or held the activity's previous one. NOT_LOADED falls back to expanding the
 * playlist, and the refresh indicator is hidden once expansion ends in success or in
 * ERROR_EXPANDING.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//Listen for load events 
public class Audio94049$PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio94049 activity;
        
        //Constructor
        public Audio94049$PlaylistManagerReceiver (Audio94049 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            final String action = intent.getAction();
	        // Decided before activity.playlist is replaced, because isSameAs compares the
	        // service's list with the activity's old one; it is set only when audioService is
	        // non-null, which the later setPlaylist call relies on.
	        boolean resetPlaying = false;
            if ("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (activity.audioService != null) {
                      if (activity.audioService.getPlaylist() == null) {
                          //New player, set and play
                          resetPlaying = true;
                      } else if (activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                          //Player has this activity's list, set and play
                          resetPlaying = true;
                      }
                }
                // The stored modes override those carried by the loaded list, so the user's
                // choices survive a reload.
                RepeatMode mode = activity.loadRepeatMode();
                PlayOrder order = activity.loadPlaylistMode();
                // Read from the static list that the manager sets before broadcasting; if it is
                // null, the activity's list stays unchanged.
                Playlist newPlaylist = Audio94049_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    //Don't overwrite until get playlist and use it
                    activity.playlist = newPlaylist;
                    //Set playlist repeat and order modes 
                    //stored and manipulated by user
                    activity.playlist.setRepeatMode(mode);
                    activity.playlist.setPlayOrder(order);
                    Audio94049.updateServicePlaylist(activity, activity.playlist);
                    //Refresh list with new content
                    activity.refreshListAdapter(activity.getListView());
                    // Only this LOADED branch then stores the list with savePlaylist; the EXPANDED
                    // branch below does not.
                    Audio94049.updateModeIcons(activity);
                    //Store new playlist
                    activity.savePlaylist();
                    if (resetPlaying) {
                        //Play the loaded list
                        activity.audioService.setPlaylist(activity.playlist);
                        // reset follows setPlaylist so that it acts on the new list.
                        activity.audioService.reset();
                    }
                    activity.updateSeekBar();
                    // If the player is still paused on this list, the time blinking is started
                    // again.
                    if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && 
                        activity.audioService.getPlayerState() == PlayerState.Paused) {
                       //Show pause image
                       Audio94049.startTimeBlink(activity);
                    }
                }
            } else if ("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list that could not be loaded is rebuilt by expansion instead, and that
                // outcome arrives later as EXPANDED or as an error.
                activity.expandPlaylist();
            } else if ("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same reset decision as for LOADED, again made before activity.playlist changes.
                if (activity.audioService != null) {
                      if (activity.audioService.getPlaylist() == null) {
                          //New player, set and play
                          resetPlaying = true;
                      } else if (activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                          //Player has this activity's list, set and play
                          resetPlaying = true;
                      }
                }
                RepeatMode mode = activity.loadRepeatMode();
                PlayOrder order = activity.loadPlaylistMode();
                Playlist newPlaylist = Audio94049_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    //Don't overwrite until get playlist and use it
                    activity.playlist = newPlaylist;
                    //Set playlist repeat and order modes 
                    //stored and manipulated by user
                    activity.playlist.setRepeatMode(mode);
                    activity.playlist.setPlayOrder(order);
                    Audio94049.updateServicePlaylist(activity, activity.playlist);
                    //Refresh list with new content
                    activity.refreshListAdapter(activity.getListView());
                    Audio94049.updateModeIcons(activity);
                    if (resetPlaying) {
                        //Play the expanded list
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                    }
                }
	            // Hidden even when no current playlist was found.
	            activity.hideRefreshProgress();
            } else if ("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING is acted on; other statuses and a missing status change
                // nothing, and a name that matches no PlaylistStatus constant makes valueOf throw.
                final String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
                    switch (statusValue) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                    }
                }
            }
        }
    }
