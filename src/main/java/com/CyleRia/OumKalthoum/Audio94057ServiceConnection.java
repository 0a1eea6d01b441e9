package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with the activity's own.
 */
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
        audio.audioServiceBound = true;
        audio.updateControls();
        Audio94057.access$4000();

        // A paused service gets its paused state reflected on bind.
        if (audio.audioService.getState() == PlayerState.Paused)
            Audio94057.access$6800(audio);

        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();

            // A service with a non-empty playlist that differs wins: the activity and adapter take
            // its list.
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
                if (audio.playlist.differsFrom(servicePlaylist))
                {
                    audio.playlist = servicePlaylist;
                    audio.audioService.onPlaylistChanged();
                    audio.audioService.setMode(Audio94057.access$4800());
                    Audio94057.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();

                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            }
            else
            {
                // A service with a null or empty playlist is given the activity's list.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.onPlaylistChanged();
                audio.audioService.setMode(Audio94057.access$4800());
            }

            Audio94057.access$4800();

            // A start asked for before the service was bound is run now.
            if (audio.pendingStart)
            {
                Audio94057.access$7600(audio);
                Audio94057.access$7700(audio);
            }
        }

        Audio94057.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared; audioService keeps its reference.
        audio.audioServiceBound = false;
    }
}
