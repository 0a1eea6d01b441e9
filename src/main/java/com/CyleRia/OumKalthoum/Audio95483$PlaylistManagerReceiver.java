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
        String s = intent.getAction();
        if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
			RepeatMode repeatmode;
			PlayOrder playorder;
    		Playlist playlist;
            // Read before activity.playlist is replaced, so the service is given the new list only
            // if it had none or was playing the one being replaced.
            boolean flag = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			repeatmode = activity.getRepeatMode();
			playorder = activity.getPlayOrder();
			// The playlist comes from the manager's static field, not from the intent.
			playlist = Audio95483_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
				activity.playlist = playlist;
				// The activity's repeat mode and play order win over the values stored in the
				// loaded file.
				activity.playlist.setRepeatMode(repeatmode);
				activity.playlist.setPlayOrder(playorder);
				Audio95483.access$3800(activity, activity.playlist);
				Audio95483.access$3100(activity, activity.getListView());
				Audio95483.access$7100(activity);
				activity.updatePlaylistViews();
                if (flag)
                {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.onPlaylistChanged();
                }
				Audio95483.access$3300();
				activity.updateControls();
				Audio95483.access$4000();
                // Restores the paused display, which the control updates above may have reset.
                if (activity.audioService != null && activity.isInForeground() && activity.audioService.getState() == PlayerState.Paused)
                {
					Audio95483.access$6800(activity);
                }
				Audio95483.access$4800();
            }
        } else
        if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
		    activity.onPlaylistNotLoaded();
        } else
        if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            // Same rule as for a load: the service follows only if it held no playlist or the same
            // one.
            boolean flag1 = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatmode = activity.getRepeatMode();
			PlayOrder playorder = activity.getPlayOrder();
        	Playlist playlist = Audio95483_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatmode);
				activity.playlist.setPlayOrder(playorder);
				Audio95483.access$3800(activity, activity.playlist);
				Audio95483.access$3100(activity, activity.getListView());
				Audio95483.access$7100(activity);
                if (flag1)
                {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.onPlaylistChanged();
                }
				Audio95483.access$4800();
            }
		    // Runs even when no playlist is available, so the expansion UI always ends.
		    activity.onExpansionFinished();
        } else
        if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s))
        {
        } else
        if ("com.CyleRia.OumKalthoum.Audio95483.PlaylistManager.broadcast.ERROR".equals(s))
        {
            String s2 = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
            if (s2 != null)
            {
                // valueOf throws if the status is not a current PlaylistStatus name.
                switch (PlaylistStatus.valueOf(s2))
                {
                default:
                    break;

                // Other error statuses leave the activity as it is.
                case ERROR_EXPANDING:
				    activity.onExpansionFinished();
                    break;
                }
            }
        }
    }
}
