/*
 * Wires the activity to the playback service once it is bound: it stores the service, refreshes
 * the controls and resumes the time blink if playback is paused, then reconciles playlists. If the
 * service holds a non-empty playlist equal to the activity's, the activity adopts the service's
 * instance. If the service holds none, the activity's playlist is pushed to it. A first launch
 * then starts track 0, and the mode indicators are refreshed last.
 */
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
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateControls();

        PlayerState state = activity.audioService.getPlayerState();

        if (state == PlayerState.Paused)
            activity.startTimeBlink();

        if (activity.playlist != null && activity.audioService != null)
            {
            Playlist loadedPlaylist = activity.audioService.getPlaylist();

            // When the service's playlist is non-empty but differs from the activity's, neither
            // playlist is replaced or reset.
            if (loadedPlaylist != null && loadedPlaylist.size() != 0)
                {
                if (activity.playlist.isSameAs(loadedPlaylist))
                    {
                    // The service's instance is adopted before the adapter is updated, so the list
                    // rows and the service refer to the same object.
                    activity.playlist = loadedPlaylist;
                    activity.audioService.reset();
                    activity.audioService.setAutoPlay(false);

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
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
                }

            // On the first launch the first track plays once, and the flag is then cleared so it
            // does not repeat.
            if (activity.firstLaunch)
                {
                activity.playTrack(0);
                activity.firstLaunch = false;
                }
            }

        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        activity.serviceConnected = false;
    }

    private final Audio95474 activity;
}
