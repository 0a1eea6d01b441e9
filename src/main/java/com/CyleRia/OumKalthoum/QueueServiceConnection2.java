/*
 * Player service connection for Audio94060. Connecting stores the AudioService, sets
 * mServiceBound, updates the seek bar and shows the loading indicator if the player is paused. The
 * activity's playlist is given to a service with no or an empty playlist; if the service holds a
 * matching playlist, the activity and adapter switch to the service's instance. Both cases reset
 * the service with autoplay off, the first load plays track 0, and mode indicators are updated at
 * the end. Disconnecting clears only mServiceBound.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class QueueServiceConnection2 implements ServiceConnection {
    final Audio94060 activity;

    QueueServiceConnection2(Audio94060 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        activity.mAudioService = (AudioService) ((ServiceBinder) service).getService();
        activity.mServiceBound = true;

        activity.updateSeekBar();

        // The loading indicator is shown for the Paused state alone.
        if (activity.mAudioService.getPlayerState() == PlayerState.Paused) {
            Audio94060.showLoadingIndicator(activity);
        }

        // mAudioService was dereferenced just above, so only a null mPlaylist skips this block in
        // practice.
        if (activity.mPlaylist != null && activity.mAudioService != null) {
            Playlist loadedPlaylist = activity.mAudioService.getPlaylist();
            if (loadedPlaylist == null || loadedPlaylist.size() == 0) {
                // The service has no playlist yet: hand it this one
                activity.mAudioService.setPlaylist(activity.mPlaylist);
                activity.mAudioService.reset();
                activity.mAudioService.setAutoPlay(false);
            } else {
                // A non-empty service playlist that does not match is neither reset nor handed to
                // the adapter.
                if (activity.mPlaylist.isSameAs(loadedPlaylist)) {
                    // Use the service's playlist instance from now on
                    activity.mPlaylist = loadedPlaylist;
                    activity.mAudioService.reset();
                    activity.mAudioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(loadedPlaylist);
                    }
                }
            }
            // The first bind with a playlist starts track 0 whatever the playlist comparison
            // found, then clears mFirstLoad so later binds do not.
            if (activity.mFirstLoad) {
                activity.playTrack(0);
                activity.mFirstLoad = false;
            }
        }
        Audio94060.updateModeIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.mServiceBound = false;
    }
}
