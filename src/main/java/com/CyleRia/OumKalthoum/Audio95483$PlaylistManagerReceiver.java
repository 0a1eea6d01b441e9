/*
 * Applies playlist manager broadcasts to an Audio95483 activity. A loaded or expanded playlist,
 * fetched from Audio95483_PlaylistManager.getCurrentPlaylist() rather than from the intent,
 * replaces the activity's playlist and is pushed to the list view, indicators and audio service. A
 * failed load falls back to expansion, and an expansion error hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95483$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio95483 activity;

    public Audio95483$PlaylistManagerReceiver(Audio95483 audio)
    {
		activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
			RepeatMode repeatmode;
			PlayOrder playorder;
    		Playlist playlist;
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one: the service is switched and reset only when it had no playlist or
            // was already playing this activity's list.
            boolean updatePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// The activity's current repeat and shuffle modes are read first and applied to the
			// incoming playlist so they carry over.
			repeatmode = activity.getRepeatMode();
			playorder = activity.getShuffleMode();
			playlist = Audio95483_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatmode);
				activity.playlist.setPlayOrder(playorder);
				activity.updateServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
				// Only the load path saves here; the expanded path skips this call.
				activity.savePlaylist();
                if (updatePlaylist)
                {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
                }
				activity.updateSeekBar();
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
                {
					activity.startPositionUpdates();
                }
            }
        } else
        if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
		    // A failed load falls back to rebuilding the playlist by expansion.
		    activity.expandPlaylist();
        } else
        if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean updatePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatmode = activity.getRepeatMode();
			PlayOrder playorder = activity.getShuffleMode();
        	Playlist playlist = Audio95483_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatmode);
				activity.playlist.setPlayOrder(playorder);
				activity.updateServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
                if (updatePlaylist)
                {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
                }
            }
		    // Runs even when no playlist is available, so every expansion broadcast hides the
		    // progress indicator.
		    activity.hideRefreshProgress();
        } else
        if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        } else
        if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // Only ERROR_EXPANDING hides the refresh progress; other statuses leave it shown,
                // and an unknown status name makes valueOf throw.
                switch (PlaylistStatus.valueOf(status))
                {
                default:
                    break;

                case ERROR_EXPANDING:
				    activity.hideRefreshProgress();
                    break;
                }
            }
        }
    }
}
