/*
 * Service connection for the audio service. It stores the service, refreshes the seek bar and mode
 * indicators, and starts the time blink when playback is paused. It also reconciles the activity
 * and service playlists before any pending auto play.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio94048PlayerServiceConnection
    implements ServiceConnection
{

    Audio94048PlayerServiceConnection(Audio94048 audio)
    {
        player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        player.audioService = (AudioService)((ServiceBinder)binder).getService();
        player.isBound = true;
        player.updateSeekBar();
        if (player.audioService.getPlayerState() == PlayerState.Paused)
            player.startTimeBlink();
        if (player.playlist != null && player.audioService != null)
        {
            Playlist playlist = player.audioService.getPlaylist();
            // A non-empty service playlist equal to the activity's wins, and the activity adopts
            // the service's instance and hands it to the adapter. A different non-empty one is
            // left alone, and a null or empty one is replaced by the activity's.
            if (playlist != null && playlist.size() != 0)
            {
                if (player.playlist.isSameAs(playlist))
                {
                    player.playlist = playlist;
                    player.audioService.reset();
                    player.audioService.setAutoPlay(false);
                    PlaylistAdapter streamAdapter = (PlaylistAdapter)player.getListAdapter();
                    if (streamAdapter != null)
                        streamAdapter.setPlaylist(playlist);
                }
            } else
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reset();
                player.audioService.setAutoPlay(false);
            }
            // Auto play runs once whichever playlist branch was taken, and the flag is cleared
            // afterwards.
            if (player.autoPlayPending)
            {
                player.playFirstTrack();
                player.autoPlayPending = false;
            }
        }
        player.refreshModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        player.isBound = false;
    }

    final Audio94048 player;
}
