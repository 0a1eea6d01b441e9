/*
 * Fills the Audio94047 fields for an item when no metadata is used. It removes dialog 3, clears
 * the pending item and current task, resets the scroll and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Shows the info dialog with only the title and description set.
 */
final class AltShowInfoRunnable implements Runnable {
   final Audio94047 player;
   final AudioItem item;

   AltShowInfoRunnable(Audio94047 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   public final void run() {
      this.player.removeDialog(3);
      Audio94047.clearPendingItem(this.player);
      Audio94047.clearCurrentTask(this.player);
      this.player.trackInfoTitle = this.item.getTitle();
      // Artist, album, year and shoutcast become empty strings rather than null.
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
      this.player.trackInfoShoutcast = "";
      this.player.trackInfoDescription = this.item.getDescription();
      Audio94047.resetTrackInfoScroll(this.player);
      this.player.showingTrackInfo = true;
      this.player.showDialog(2);
   }
}
