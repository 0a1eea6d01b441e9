package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player activity to the audio service and merges the two playlists once the connection
 * is up.
 */
final class PlaybackConnection implements ServiceConnection {
   final Audio94046 player;

   PlaybackConnection(Audio94046 player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.player.serviceBound = true;
      this.player.updateSeekBar();
      Audio94046.refreshControls();
      // A paused service is resumed as soon as the activity reconnects.
      if(this.player.audioService.getState() == PlayerState.Paused) {
         Audio94046.resumePlayback(this.player);
      }

      if(this.player.playlist != null && this.player.audioService != null) {
         Playlist servicePlaylist = this.player.audioService.getPlaylist();
         PlaylistAdapter adapter;
         // A non-empty service playlist wins over the activity's own; an empty or null one is
         // replaced by the activity's playlist.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Adopts the service list and refreshes the adapter only when replaceWith reports
            // true.
            if(this.player.playlist.replaceWith(servicePlaylist)) {
               this.player.playlist = servicePlaylist;
               this.player.audioService.refreshQueue();
               this.player.audioService.setSessionId(Audio94046.getSessionId());
               Audio94046.getSessionId();
               adapter = (PlaylistAdapter)this.player.getListAdapter();
               if(adapter != null) {
                  adapter.updatePlaylist(servicePlaylist);
               }
            }
         } else {
            this.player.audioService.setPlaylist(this.player.playlist);
            this.player.audioService.refreshQueue();
            this.player.audioService.setSessionId(Audio94046.getSessionId());
         }

         Audio94046.getSessionId();
         // List and scroll state are restored only after the playlists have been reconciled.
         if(this.player.restoreFromIntent) {
            Audio94046.restoreListState(this.player);
            Audio94046.restoreScrollPosition(this.player);
         }
      }

      // Runs on every connect, even when no playlist exists yet.
      Audio94046.finishConnect(this.player);
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.player.serviceBound = false;
   }
}
