/*
 * Fills the Audio94046 fields for an item when no metadata is used. It removes dialog 3, clears
 * pendingItem and currentTask, sets scroll 0 and opens dialog 2, with artist, album, year and
 * shoutcast left as empty strings.
 */
package com.CyleRia.OumKalthoum;

final class ShowInfoRunnable implements Runnable {
   final Audio94046 player;
   final AudioItem item;

   ShowInfoRunnable(Audio94046 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   public final void run() {
      this.player.removeDialog(3);
      this.player.pendingItem = null;
      this.player.currentTask = null;
      this.player.trackInfoTitle = this.item.getTitle();
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
      this.player.trackInfoShoutcast = "";
      this.player.trackInfoDescription = this.item.getDescription();
      this.player.trackInfoScrollY = 0;
      // The flag and every field are set before showDialog(2) is called.
      this.player.showingTrackInfo = true;
      this.player.showDialog(2);
   }
}
