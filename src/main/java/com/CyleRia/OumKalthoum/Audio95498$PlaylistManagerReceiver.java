/*
 * Reacts to the playlist manager's broadcasts by replacing the activity's playlist with the one
 * from Audio95498_PlaylistManager.getLoadedPlaylist(), carrying over the repeat and shuffle modes
 * already chosen. The new playlist goes to the audio service only when the service has none or
 * holds the old one. A NOT_LOADED result starts an expansion, and a finished or failed expansion
 * hides the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95498$PlaylistManagerReceiver extends BroadcastReceiver {
  // referencing it through an instance of the outer Audio95498 class
  final Audio95498 activity;
  
  public Audio95498$PlaylistManagerReceiver(final Audio95498 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(final Context context, final Intent intent) {
    boolean updatePlayer = false;
    final String action = intent.getAction();
    if ("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // The old playlist is captured, and updatePlayer is computed, before the swap, because
      // isSameAs must compare against the playlist being replaced.
      final Playlist old = activity.playlist;
      // hand the new playlist to the player only if it has none or is using the old one
      updatePlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(old));
      // Modes are read from the activity before the swap and applied to the new playlist.
      final RepeatMode current_mode = activity.getRepeatMode();
      final PlayOrder mode = activity.getShuffleMode();
      final Playlist loaded = Audio95498_PlaylistManager.getLoadedPlaylist();
      // A null playlist leaves the activity unchanged.
      if (loaded != null) {
        activity.playlist = loaded;
        activity.playlist.setRepeatMode(current_mode);
        activity.playlist.setPlayOrder(mode);
        Audio95498.access$3800(activity, activity.playlist);
        activity.updateListView(activity.getListView());
        Audio95498.access$7100(activity);
        // Only a loaded playlist is saved here. The expanded branch below does not save.
        activity.savePlaylist();
        if (updatePlayer) {
          // setPlaylist is followed by reset, so the service starts over on the new list.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }
        activity.updateSeekBar();
        if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
          Audio95498.access$6800(activity);
      }
    } else if ("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // A load that gave no playlist, for example a stale or missing copy, falls back to
      // expansion.
      activity.expandPlaylist();
    } else if ("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      final Playlist old = activity.playlist;
      updatePlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(old));
      final RepeatMode current_mode = activity.getRepeatMode();
      final PlayOrder mode = activity.getShuffleMode();
      
      final Playlist expanded = Audio95498_PlaylistManager.getLoadedPlaylist();
      if (expanded != null) {
        activity.playlist = expanded;
        activity.playlist.setRepeatMode(current_mode);
        activity.playlist.setPlayOrder(mode);
        Audio95498.access$3800(activity, activity.playlist);
        activity.updateListView(activity.getListView());
        Audio95498.access$7100(activity);
        if (updatePlayer) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }
      }
      // Progress is hidden even when no expanded playlist was available.
      activity.hideRefreshProgress();
    } else if ("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // nothing to do
    } else if ("com.CyleRia.OumKalthoum.Audio95498.PlaylistManager.broadcast.ERROR".equals(action)) {
      final String status_str = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
      if (status_str != null) {
        // Only ERROR_EXPANDING is acted on. Other statuses fall through to the empty default case.
        final PlaylistStatus status = PlaylistStatus.valueOf(status_str);
        switch (status) {
          case ERROR_EXPANDING: 
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
