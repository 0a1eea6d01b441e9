package com.CyleRia.OumKalthoum;

/**
 * Shows the info dialog with only the title and source set.
 */
final class AltShowInfoRunnable implements Runnable {
   final Audio94047 player;
   final AudioItem item;

   AltShowInfoRunnable(Audio94047 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   public final void run() {
      // Clears the progress dialog and the old info before filling in the new values.
      this.player.removeDialog(3);
      Audio94047.resetTrackInfo(this.player);
      Audio94047.prepareInfoDialog(this.player);
      this.player.trackInfoTitle = this.item.getTitle();
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
      this.player.trackInfoShoutcast = "";
      this.player.trackInfoSource = this.item.getSource();
      Audio94047.refreshTrackViews(this.player);
      this.player.showingTrackInfo = true;
      this.player.showDialog(2);
   }
}
