/*
 * Applies the playlist manager's results to the Audio95496 activity. A loaded or expanded
 * playlist, read from Audio95496_PlaylistManager's shared current playlist, replaces the
 * activity's own and takes on the activity's repeat mode and play order. It is then pushed to the
 * audio service and the list view. A failed load triggers an expand instead, and progress is
 * hidden after an expand broadcast or an ERROR_EXPANDING error.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95496$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio95496 activity;
    
    public Audio95496$PlaylistManagerReceiver(final Audio95496 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();
        
        if ("com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Play only if the service is bound and holds no other playlist.
            boolean playAfterLoading = !(activity.audioService == null ||
            (activity.audioService.getPlaylist() != null &&
            !activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            
            // Repeat mode and play order come from the activity and override whatever the loaded
            // playlist carried.
            RepeatMode loadedRepeatMode = activity.getRepeatMode();
            PlayOrder loadedPlayOrder = activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio95496_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(loadedRepeatMode);
                activity.playlist.setPlayOrder(loadedPlayOrder);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIcons();
                // Only the load path saves here; the expand path below does not call savePlaylist.
                activity.savePlaylist();
                if (playAfterLoading)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
                activity.updateSeekBar();
                // After a load, a paused player on the activity's playlist restarts the time
                // blink.
                if (activity.audioService != null &&
                        activity.isPlayingPlaylist() &&
                        activity.audioService.getPlayerState() == PlayerState.Paused)
                {
                    activity.startTimeBlink();
                }
            }
        }
        else if ("com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // When no playlist could be loaded, the activity falls back to expandPlaylist.
            activity.expandPlaylist();
        }
        else if ("com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Play only if the service is bound and holds no other playlist.
            boolean playAfterExpanding = !(activity.audioService == null ||
            (activity.audioService.getPlaylist() != null &&
            !activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            
            RepeatMode expandedRepeatMode = activity.getRepeatMode();
            PlayOrder expandedPlayOrder = activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio95496_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(expandedRepeatMode);
                activity.playlist.setPlayOrder(expandedPlayOrder);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIcons();
                if (playAfterExpanding)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // Progress is hidden even when no expanded playlist is available.
            activity.hideProgress();
        }
        else if ("com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            ;
        }
        else if ("com.CyleRia.OumKalthoum.Audio95496.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // The status extra must be the name of a PlaylistStatus constant; only
                // ERROR_EXPANDING ends the progress display, and other errors leave it as is.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus)
                {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
