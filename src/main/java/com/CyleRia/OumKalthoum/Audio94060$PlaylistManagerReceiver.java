/*
 * Reacts to the playlist manager's broadcasts on behalf of Audio94060. When a playlist is loaded
 * or expanded it takes the list from the manager's static slot, keeps the user's repeat mode and
 * play order, syncs it to the service and list view, and hands it to the service only when that
 * would not replace another playlist. A list that could not be loaded is rebuilt by expansion, and
 * an expansion error closes the refresh progress.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94060$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio94060 activity;

  public Audio94060$PlaylistManagerReceiver(Audio94060 audio) {
    activity = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    
    if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Hand the new playlist to the service only if it has none or holds the current one.
      boolean doLoadOg = !(activity.mAudioService == null
          || activity.mAudioService.getPlaylist() != null && !activity.mAudioService.getPlaylist().isSameAs(activity.mPlaylist));
      // Read before activity.mPlaylist is replaced, so the user's current repeat mode and play
      // order carry over to the loaded list.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
            
      Playlist loadedPlaylist = Audio94060_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        activity.mPlaylist = loadedPlaylist;
        activity.mPlaylist.setRepeatMode(repeatMode);
        activity.mPlaylist.setPlayOrder(playOrder);
        
        Audio94060.syncServicePlaylist(activity, activity.mPlaylist);
        activity.refreshListAdapter(activity.getListView());
        
        Audio94060.updateModeIndicators(activity);
        
        // Only the load path saves; the expand path relies on the manager's own
        // save-after-expanding option.
        activity.savePlaylist();

        // setPlaylist then reset, so the service drops its old position and starts from the new
        // list.
        if (doLoadOg) {
          activity.mAudioService.setPlaylist(activity.mPlaylist);
          activity.mAudioService.reset();
        }
        activity.updateSeekBar();
        // Matches the indicator to a paused player after the list changed.
        if (activity.mAudioService != null && activity.isPlayingCurrentPlaylist() && activity.mAudioService.getPlayerState() == PlayerState.Paused) {
          Audio94060.showLoadingIndicator(activity);
        }
      }
    }
    else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // A stored list that is missing, stale or unreadable is rebuilt by expansion.
      activity.expandPlaylist();
    }
    else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean doLoadOg = !(activity.mAudioService == null
          || activity.mAudioService.getPlaylist() != null && !activity.mAudioService.getPlaylist().isSameAs(activity.mPlaylist));
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();

      Playlist expandedPlaylist = Audio94060_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null) {
        activity.mPlaylist = expandedPlaylist;
        activity.mPlaylist.setRepeatMode(repeatMode);
        activity.mPlaylist.setPlayOrder(playOrder);
        
        Audio94060.syncServicePlaylist(activity, activity.mPlaylist);
        activity.refreshListAdapter(activity.getListView());
        Audio94060.updateModeIndicators(activity);
  
        if (doLoadOg) {
          activity.mAudioService.setPlaylist(activity.mPlaylist);
          activity.mAudioService.reset();
        }
      }
      // Runs even when no expanded list was found, so the refresh progress always closes.
      activity.hideRefreshProgress();
    }
    else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      //nop
    }
    else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.ERROR".equals(action)) {
      final String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // Only ERROR_EXPANDING needs a reaction; it ends the refresh started for expansion.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
          case ERROR_EXPANDING: {
            activity.hideRefreshProgress();
            break;
          }
          default: {
            break;
          }
        }
      }
    }
  }
}
