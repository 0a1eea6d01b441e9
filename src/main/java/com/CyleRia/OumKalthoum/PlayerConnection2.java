/*
 * Connects Audio95423 to the playback service and brings the activity and service into agreement.
 * On connect it stores the service, refreshes the controls and calls tickProgress once if paused.
 * It then aligns the playlists, plays track 0 on the first load and updates the mode indicators.
 * On disconnect it clears mBound and leaves the service reference set.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    final class PlayerConnection2
        implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audio.mAudioService = (AudioService) ((ServiceBinder)binder).getService();
            audio.mBound = true;
            audio.refreshControls();
            // tickProgress runs once here for a paused player; other states skip it.
            if (audio.mAudioService.getPlayerState() == PlayerState.Paused)
               Audio95423.tickProgress(audio);
            if (audio.mPlaylist != null && audio.mAudioService != null) {
                Playlist playlist = audio.mAudioService.getPlaylist();
                // An empty service takes this playlist, and is reset with autoplay off.
                if (playlist == null || playlist.size() == 0) {
                    audio.mAudioService.setPlaylist(audio.mPlaylist);
                    audio.mAudioService.reset();
                    audio.mAudioService.setAutoPlay(false);
                } else if (audio.mPlaylist.isSameAs(playlist)) {
                    audio.mPlaylist = playlist;
                    audio.mAudioService.reset();
                    audio.mAudioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
                // The first track is started only on the first load.
                if (audio.mNeedsInitialLoad) {
                    audio.playTrack(0);
                    audio.mNeedsInitialLoad = false;
                }
            }
            // Mode indicators are updated even when mPlaylist is null and the playlist block was
            // skipped.
            Audio95423.updateModeIndicators(audio);
        }
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            audio.mBound = false;
        }

        final Audio95423 audio;

        PlayerConnection2(Audio95423 activity) {
            audio = activity;
        }
    }
