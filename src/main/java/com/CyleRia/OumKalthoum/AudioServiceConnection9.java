/*
 * Connects an Audio94042 screen to the playback service and reconciles the screen's playlist with
 * the service's playlist. On connect it stores the service, refreshes the seek bar and the mode
 * indicators, and starts the time blink if the service is paused. If the service already holds a
 * matching non-empty playlist, the screen adopts the service's instance. If the service holds no
 * playlist, the screen's playlist is pushed to it. Disconnect clears only the bound flag and keeps
 * the service reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9
  implements ServiceConnection
{
  final Audio94042 audio;

  AudioServiceConnection9(Audio94042 audio)
  {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder is cast to ServiceBinder, so a binder of any other type throws ClassCastException
    // here.
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.serviceBound = true;
    this.audio.updateSeekBar();
    if (this.audio.audioService.getPlayerState() == PlayerState.Paused)
      this.audio.startTimeBlink();
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // If the service holds a different non-empty playlist, nothing is swapped, so the screen
        // and the service each keep their own list.
        if (this.audio.playlist.isSameAs(servicePlaylist))
        {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.reset();
          this.audio.audioService.setAutoPlay(false);
          PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.reset();
        this.audio.audioService.setAutoPlay(false);
      }
      if (this.audio.needsInitialSeek)
      {
        this.audio.playTrack(0);
        this.audio.needsInitialSeek = false;
      }
    }
    this.audio.updateModeIndicators();
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.serviceBound = false;
  }
}
