/*
 * Wires the Audio94047 player to AudioService on bind. It stores the service, sets bound,
 * refreshes the seek bar and starts the blink when playback is paused. With a player playlist
 * present, it reconciles that list with the service's list, may play the first track, and always
 * ends by refreshing the mode icons. Disconnect only clears the bound flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackConnection implements ServiceConnection {
   final Audio94047 player;

   AltPlaybackConnection(Audio94047 player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.player.bound = true;
      this.player.updateSeekBar();
      // A service found paused at bind time starts the time blink at once.
      if(this.player.audioService.getPlayerState() == PlayerState.Paused) {
         Audio94047.startBlink(this.player);
      }

      // With no player playlist, no reconciling or first-track play happens, but the mode icons
      // are still refreshed.
      if(this.player.playlist != null && this.player.audioService != null) {
         Playlist servicePlaylist = this.player.audioService.getPlaylist();
         PlaylistAdapter adapter;
         // A non-empty service list that differs from the player's leaves both lists as they are
         // and does not reset the service. A null or empty service list instead receives the
         // player's list.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Adopts the service list only when it is the same playlist.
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

         // Plays the first track only on the first load.
         if(this.player.initialLoad) {
            Audio94047.playFirstTrack(this.player);
            Audio94047.clearInitialLoad(this.player);
         }
      }

      Audio94047.refreshModeIcons(this.player);
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.player.bound = false;
   }
}
