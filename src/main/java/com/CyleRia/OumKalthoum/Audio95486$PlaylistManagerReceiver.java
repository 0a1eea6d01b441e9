package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*******************************************************************************
 * Receives broadcast intents from the playlist manager.
 */
public class Audio95486$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio95486 owner;
  /** Class constructor.
   *
   * @param   audio95486Activity  the GUI thread main class
   */
  public Audio95486$PlaylistManagerReceiver(Audio95486 audio95486Activity)
  {
    super();
    owner = audio95486Activity;
  }
  /**
   * A {@link android.content.BroadcastReceiver} receiving Intents from
   * various Activities and Services. A receiver contains filters for the
   * events it is interested in. If a broadcast message matches that filter
   * then the receiver's onReceive method is called.
   *
   * @param context Activity or Service
   * @param intent The Intent that was broadcasted.
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Playback starts only when the player has no playlist or is already on the one being
      // replaced. It is worked out before owner.playlist is overwritten.
      boolean shouldStartPlaying = ((owner.audioService != null) &&
        ((owner.audioService.getPlaylist() == null) ||
         (owner.audioService.getPlaylist().isSameAs(owner.playlist))));
      // The user's current repeat mode and play order are copied onto the new playlist, replacing
      // whatever the loaded file held.
      final RepeatMode repeatMode  = owner.getRepeatMode();
      final PlayOrder  playOrder   = owner.getPlayOrder();
      Playlist playlist = Audio95486_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        owner.playlist = playlist;
        owner.playlist.setRepeatMode(repeatMode);
        owner.playlist.setPlayOrder(playOrder);
        Audio95486.syncServicePlaylist(owner, owner.playlist);
        owner.updateListAdapter(owner.getListView());
        Audio95486.updateModeIndicators(owner);
        owner.requestPlaylistSave();
        if (shouldStartPlaying)
        {
          owner.audioService.setPlaylist(owner.playlist);
          owner.audioService.reset();
        }
        owner.updateSeekBar();
        if ((owner.audioService != null) && (owner.isPlayingPlaylist()) &&
          (owner.audioService.getPlayerState() == PlayerState.Paused))
        {
          Audio95486.startRefreshTimer(owner);
        }
      }
    }
    else if ("com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      owner.expandPlaylist();
    }
    else if ("com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      boolean shouldStartPlaying = ((owner.audioService != null) &&
        ((owner.audioService.getPlaylist() == null) ||
         (owner.audioService.getPlaylist().isSameAs(owner.playlist))));
      final RepeatMode repeatMode  = owner.getRepeatMode();
      final PlayOrder  playOrder   = owner.getPlayOrder();
      Playlist playlist = Audio95486_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        owner.playlist = playlist;
        owner.playlist.setRepeatMode(repeatMode);
        owner.playlist.setPlayOrder(playOrder);
        Audio95486.syncServicePlaylist(owner, owner.playlist);
        owner.updateListAdapter(owner.getListView());
        Audio95486.updateModeIndicators(owner);
        if (shouldStartPlaying)
        {
          owner.audioService.setPlaylist(owner.playlist);
          owner.audioService.reset();
        }
      }
      // Expanding is finished even when no playlist is available, so the UI never waits on it
      // forever.
      owner.hideProgressIndicator();
    }
    else if ("com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
    }
    else if ("com.CyleRia.OumKalthoum.Audio95486.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusName   =
        intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
      if (statusName != null)
      {
        // valueOf throws if the sender used a name that is not a PlaylistStatus constant.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status)
        {
          // Only a failed expand needs a UI reaction. A cancelled expand does not reach
          // hideProgressIndicator here.
          case ERROR_EXPANDING:
            owner.hideProgressIndicator();
            break;
          default:
            break;
        }
      }
    }
  }
}
