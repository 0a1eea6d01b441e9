package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection17 implements ServiceConnection {
    PlayerServiceConnection17(Audio95474 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder is assumed to be a ServiceBinder. Any other binder throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.audioServiceBound = true;
        activity.onAudioServiceBound();

        Audio95474.getLogTag();
        PlayerState state = activity.audioService.getState();

        if (state == PlayerState.Paused)
            activity.showPausedState();

        if (activity.playlist != null && activity.audioService != null)
            {
            Playlist loadedPlaylist = activity.audioService.getPlaylist();

            // An empty or null service playlist is replaced by the activity's own. A non-empty one
            // that does not match is left unchanged.
            if (loadedPlaylist != null && loadedPlaylist.size() != 0)
                {
                if (activity.playlist.matches(loadedPlaylist))
                    {
                    // On a match the service's copy is used, so the activity and the adapter share
                    // one playlist object.
                    activity.playlist = loadedPlaylist;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setPlaylistId(Audio95474.getPlaylistId());

                    Audio95474.getPlaylistId();

                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();

                    if (adapter != null)
                        {
                        adapter.setPlaylist(loadedPlaylist);
                        }
                    }
                }
            else
                {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setPlaylistId(Audio95474.getPlaylistId());
                }

            Audio95474.getPlaylistId();

            // A request made before binding finished runs once now and is then cleared so it does
            // not repeat.
            if (activity.pendingPlayback)
                {
                activity.startPendingPlayback();
                activity.clearPendingPlayback();
                }
            }

        activity.updatePlayerControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        activity.audioServiceBound = false;
    }

    private final Audio95474 activity;
}
