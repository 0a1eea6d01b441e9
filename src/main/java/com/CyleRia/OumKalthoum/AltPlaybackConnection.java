package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this activity to the audio service and merges the playlists on connect.
 */
final class AltPlaybackConnection implements ServiceConnection {
   final Audio94047 player;

   AltPlaybackConnection(Audio94047 player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.player.bound = true;
      this.player.updateSeekBar();
      Audio94047.refreshControls();
      // Resumes a service that was paused.
      if(this.player.audioService.getState() == PlayerState.Paused) {
         Audio94047.resumePlayback(this.player);
      }

      if(this.player.playlist != null && this.player.audioService != null) {
         Playlist servicePlaylist = this.player.audioService.getPlaylist();
         PlaylistAdapter adapter;
         // A non-empty service playlist is used; an empty or null one is replaced by the
         // activity's.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Adopts the service list only when replaceWith returns true.
            if(this.player.playlist.replaceWith(servicePlaylist)) {
               this.player.playlist = servicePlaylist;
               this.player.audioService.refreshQueue();
               this.player.audioService.setSessionId(Audio94047.getSessionId());
               Audio94047.getSessionId();
               adapter = (PlaylistAdapter)this.player.getListAdapter();
               if(adapter != null) {
                  adapter.updatePlaylist(servicePlaylist);
               }
            }
         } else {
            this.player.audioService.setPlaylist(this.player.playlist);
            this.player.audioService.refreshQueue();
            this.player.audioService.setSessionId(Audio94047.getSessionId());
         }

         Audio94047.getSessionId();
         // Restores list and scroll state only on the first load.
         if(this.player.initialLoad) {
            Audio94047.restoreListState(this.player);
            Audio94047.restoreScrollPosition(this.player);
         }
      }

      // Runs whether or not a playlist exists.
      Audio94047.finishConnect(this.player);
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.player.bound = false;
   }
}
