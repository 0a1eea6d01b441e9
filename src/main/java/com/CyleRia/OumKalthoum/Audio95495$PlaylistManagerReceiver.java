/*
 * Applies playlist-manager results to an Audio95495 activity. A loaded or expanded playlist, taken
 * from Audio95495_PlaylistManager.getCurrentPlaylist, becomes the activity's playlist and is
 * pushed to the service, the list and the mode icons. A failed load leads to an expansion, and an
 * expansion result or an expansion error hides progress. Save results are not acted on.
 */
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
        // Decided before this.activity.playlist is replaced, because isSameAs compares against the
        // old one.
        updatePlayer = (this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist);
      }
      PlayOrder playOrder = this.activity.getPlaylistMode();
      RepeatMode repeatMode = this.activity.getRepeatMode();
      // Nothing is read from the intent; the playlist comes from the manager's static accessor.
      Playlist playlist = Audio95495_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        this.activity.playlist = playlist;
        // The activity's own play order and repeat mode override those stored with the playlist.
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.updateServicePlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateModeIcons();
        // Only the load path saves the playlist and refreshes the seek bar here.
        this.activity.savePlaylist();
        if (updatePlayer)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.reset();
        }
        this.activity.updateSeekBar();
        // Paused playback gets its blinking time back after the reload.
        if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getPlayerState() == PlayerState.Paused)) {
          this.activity.startTimeBlink();
        }
      }
    }
    else if ("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // A failed load is answered with an expansion, whatever its status.
      this.activity.expandPlaylist();
    }
    else if ("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Uses the same player-update rule as a load, but here the playlist is not saved and the
      // seek bar is not refreshed.
      boolean updatePlayer;
      if (this.activity.audioService == null)
      {
        updatePlayer = false;
      }
      else
      {
        updatePlayer = (this.activity.audioService.getPlaylist() == null) || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist);
      }
      PlayOrder playOrder = this.activity.getPlaylistMode();
      RepeatMode repeatMode = this.activity.getRepeatMode();
      Playlist playlist = Audio95495_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        this.activity.playlist = playlist;
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.updateServicePlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateModeIcons();
        if (updatePlayer)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.reset();
        }
      }
      // Progress is hidden even when no playlist is available.
      this.activity.hideProgress();
    }
    else if (!"com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
      // Only ERROR_EXPANDING hides progress; other statuses, or an error with no status, change
      // nothing.
      if ("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
        
        if (status == null) {
          return;
        }
        switch (PlaylistStatus.valueOf(status))
        {
        case ERROR_EXPANDING: 
          this.activity.hideProgress();
          break;
        default: 
          break;
        }
      }
    }
  }
}
