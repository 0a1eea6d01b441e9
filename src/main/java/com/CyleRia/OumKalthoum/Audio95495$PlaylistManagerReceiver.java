package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95495$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio95495 activity;
  
  public Audio95495$PlaylistManagerReceiver(Audio95495 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // The player only follows the new playlist when it has none or already plays the current one.
      boolean updatePlayer;
      if (this.activity.audioService == null)
      {
        updatePlayer = false;
      }
      else
      {
        // Decided before this.activity.playlist is replaced, because matches compares against the
        // old one.
        updatePlayer = (this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().matches(this.activity.playlist);
      }
      ShuffleMode shuffleMode = this.activity.getShuffleMode();
      RepeatMode repeatMode = this.activity.getRepeatMode();
      // The playlist comes from the manager's static field, not from the broadcast, which carries
      // only the filename.
      Playlist playlist = Audio95495_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        this.activity.playlist = playlist;
        // The activity's own shuffle and repeat modes override those stored with the playlist.
        this.activity.playlist.setShuffleMode(shuffleMode);
        this.activity.playlist.setRepeatMode(repeatMode);
        Audio95495.access$3800(this.activity, this.activity.playlist);
        Audio95495.access$3100(this.activity, this.activity.getListView());
        
        Audio95495.access$7100(this.activity);
        this.activity.onPlaylistLoaded();
        if (updatePlayer)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.update();
        }
        Audio95495.access$3300();
        this.activity.refreshViews();
        Audio95495.access$4000();
        if ((this.activity.audioService != null) && (this.activity.isActive()) && (this.activity.audioService.getState() == PlayerState.Paused)) {
          Audio95495.access$6800(this.activity);
        }
        Audio95495.access$4800();
      }
    }
    else if ("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      this.activity.onPlaylistNotLoaded();
    }
    else if ("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      boolean updatePlayer;
      if (this.activity.audioService == null)
      {
        updatePlayer = false;
      }
      else
      {
        updatePlayer = (this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().matches(this.activity.playlist);
      }
      ShuffleMode shuffleMode = this.activity.getShuffleMode();
      RepeatMode repeatMode = this.activity.getRepeatMode();
      Playlist playlist = Audio95495_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        this.activity.playlist = playlist;
        this.activity.playlist.setShuffleMode(shuffleMode);
        this.activity.playlist.setRepeatMode(repeatMode);
        Audio95495.access$3800(this.activity, this.activity.playlist);
        Audio95495.access$3100(this.activity, this.activity.getListView());

        Audio95495.access$7100(this.activity);
        if (updatePlayer)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.update();
        }
        Audio95495.access$4800();
      }
      // Called even when no playlist is available, so the activity always leaves its expanding
      // state.
      this.activity.onExpansionFinished();
    }
    else if (!"com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
      if ("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
        
        if (status == null) {
          return;
        }
        // valueOf throws if the STATUS extra is not a PlaylistStatus name; only ERROR_EXPANDING is
        // acted on.
        switch (PlaylistStatus.valueOf(status))
        {
        case ERROR_EXPANDING: 
          this.activity.onExpansionFinished();
          break;
        default: 
          break;
        }
      }
    }
  }
}
