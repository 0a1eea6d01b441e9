/*
 * Wires the Audio94046 player to AudioService on bind. It stores the service, sets serviceBound
 * and refreshes the seek bar. With a player playlist present, it reconciles that list with the
 * service's list and may start track 0, and in every case it ends by updating the indicators.
 * Disconnect only clears serviceBound.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
   final Audio94046 player;

   PlaybackConnection(Audio94046 player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.player.serviceBound = true;
      this.player.updateSeekBar();
      // A paused player blinks its time right after bind.
      if(this.player.audioService.getPlayerState() == PlayerState.Paused) {
         this.player.startBlinking();
      }

      // With no player playlist, no reconciling or track start happens, but the indicators are
      // still updated.
      if(this.player.playlist != null && this.player.audioService != null) {
         Playlist servicePlaylist = this.player.audioService.getPlaylist();
         PlaylistAdapter adapter;
         // A non-empty service list that differs from the player's leaves both lists as they are
         // and does not reset the service. A null or empty service list instead receives the
         // player's list.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Adopts the service list and refreshes the adapter only when it is the same playlist.
            if(this.player.playlist.isSameAs(servicePlaylist)) {
               this.player.playlist = servicePlaylist;
               this.player.audioService.reset();
               this.player.audioService.setAutoPlay(false);
               adapter = (PlaylistAdapter)this.player.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // In this branch the service gets the player's playlist, then is reset with autoplay
            // off, the same two calls the adopting branch makes.
            this.player.audioService.setPlaylist(this.player.playlist);
            this.player.audioService.reset();
            this.player.audioService.setAutoPlay(false);
         }

         if(this.player.restoreFromIntent) {
            this.player.playTrack(0);
            // Clearing the flag right after playTrack(0) means a later onServiceConnected does not
            // start track 0 again.
            this.player.restoreFromIntent = false;
         }
      }

      this.player.updateIndicators();
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.player.serviceBound = false;
   }
}
