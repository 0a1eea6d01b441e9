/*
 * Wires the activity to the audio service once it binds. It stores the service, refreshes the seek
 * bar, starts blinking when paused, reconciles the two playlists and updates the mode indicators.
 * Disconnection only clears the connected flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio94057ServiceConnection implements ServiceConnection
{
    final Audio94057 audio;

    Audio94057ServiceConnection(Audio94057 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        AudioService service = (AudioService)((ServiceBinder)binder).getService();
        audio.audioService = service;
        audio.serviceConnected = true;
        audio.refreshSeekBar();

        // Blinking starts only for the Paused state; other states leave it as it is.
        if (audio.audioService.getPlayerState() == PlayerState.Paused)
            audio.startBlinking();

        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();

            // A service with a non-empty playlist that matches wins: the activity and adapter take
            // its list. One that differs is left alone.
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
                if (audio.playlist.isSameAs(servicePlaylist))
                {
                    audio.playlist = servicePlaylist;
                    audio.audioService.reset();
                    audio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();

                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            }
            else
            {
                // A missing or empty service playlist is replaced by the activity's, then the
                // service is reset with autoplay off.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            }


            // playTrack(0) runs only while needsInitialScroll is set; clearing the flag afterwards
            // keeps a later reconnect from starting the first track again.
            if (audio.needsInitialScroll)
            {
                audio.playTrack(0);
                audio.needsInitialScroll = false;
            }
        }

        // Runs even when the activity has no playlist.
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // audioService keeps its reference; only serviceConnected reflects the loss.
        audio.serviceConnected = false;
    }
}
