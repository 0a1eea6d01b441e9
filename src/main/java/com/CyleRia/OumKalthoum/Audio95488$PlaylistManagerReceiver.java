/*
 * Applies playlist results to the owner: a loaded or expanded list replaces owner.playlist, takes
 * on the owner's current repeat and shuffle modes, refreshes the list and mode icons, and may be
 * handed to the audio service. When a list could not be loaded, an expansion is started instead,
 * and an expansion error only hides the refresh indicator. The new list is read from
 * Audio95488_PlaylistManager.getCurrentPlaylist, not from the intent.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio95488$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio95488 owner;

    public Audio95488$PlaylistManagerReceiver(Audio95488 thisOne)
    {
        owner = thisOne;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Worked out before owner.playlist is replaced, because it compares the service's
            // playlist with the old one: the service is switched only when it has no playlist or
            // holds this screen's.
            boolean updatePlayer
                = owner.audioService != null
                    && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist));

            // Read before the swap so the new list takes the user's current modes rather than
            // whatever it carried.
            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder playbackOrder = owner.getShuffleMode();

            Playlist list = Audio95488_PlaylistManager.getCurrentPlaylist();
            if (list != null)
            {
                owner.playlist = list; 

                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playbackOrder);

                owner.applyLoadedPlaylist(owner.playlist);

                ListView view = owner.getListView();

                owner.refreshListAdapter(view);

                owner.updateModeIcons();

                // Only the load path saves the playlist here.
                owner.savePlaylist();

                if (updatePlayer)
                {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }

                owner.updateSeekBar();

                // A paused player gets its progress timer started again, as the service receiver
                // does for Paused.
                if (owner.audioService != null && owner.isPlayingOurPlaylist())
                {
                    if (owner.audioService.getPlayerState() == PlayerState.Paused)
                        owner.startProgressTimer();
                }
            }
        }
        else if ("com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                    action))
        {
            owner.expandPlaylist();
        }
        else if ("com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean updatePlayer
                = owner.audioService != null
                    && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSameAs(owner.playlist));

            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder playbackOrder = owner.getShuffleMode();

            Playlist list = Audio95488_PlaylistManager.getCurrentPlaylist();
            if (list != null)
            {
                owner.playlist = list; 

                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playbackOrder);

                owner.applyLoadedPlaylist(owner.playlist);

                ListView view = owner.getListView();

                owner.refreshListAdapter(view);

                owner.updateModeIcons();

                if (updatePlayer)
                {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }
            }

            // Runs whether or not a list was available, so the refresh indicator is hidden after
            // every expansion broadcast.
            owner.hideRefreshProgress();
        }
        else if ("com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");

            if (status != null)
            {
                // Only ERROR_EXPANDING is handled; other error statuses leave the screen
                // unchanged.
                switch(PlaylistStatus.valueOf(status))
                {
                    case ERROR_EXPANDING: //keep playing the existing playlist
                        owner.hideRefreshProgress();
                    break;
                }
            }
        }
    }
}
