/*
 * Connects Audio95422 to the playback service. On connect it stores the service, refreshes the
 * controls and starts blinking if playback is paused. It then reconciles the two playlists, may
 * start the first track, and finally updates the indicators. On disconnect only the bound flag is
 * cleared.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    final class PlaybackConnection2
        implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audio.mAudioService = (AudioService) ((ServiceBinder)binder).getService();
            audio.mServiceBound = true;
            audio.refreshControls();
            // The paused check is made once at connect; other states leave blinking alone.
            if (audio.mAudioService.getPlayerState() == PlayerState.Paused)
               audio.startBlinking();
            // mAudioService was already dereferenced above, so in practice only a null mPlaylist
            // skips this block.
            if (audio.mPlaylist != null && audio.mAudioService != null) {
                Playlist playlist = audio.mAudioService.getPlaylist();
                // An empty service adopts the activity's playlist, and is reset with autoplay
                // off.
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
                if (audio.mFirstLoad) {
                    audio.playTrack(0);
                    audio.mFirstLoad = false;
                }
            }
            // Indicators are updated in every case, even when mPlaylist is null.
            audio.updateIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // mAudioService is not cleared here, so the old reference stays set after a disconnect.
            audio.mServiceBound = false;
        }

        final Audio95422 audio;

        PlaybackConnection2(Audio95422 activity) {
            audio = activity;
        }
    }
