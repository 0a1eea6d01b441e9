/*
 * Turns a TrackInfo result for one item into the Audio94046 track-info fields and then opens
 * dialog 2. Before that it removes dialog 3 and clears pendingItem and currentTask.
 */
package com.CyleRia.OumKalthoum;

final class InfoLoadCallback implements TrackInfoListener2 {
   final Audio94046 player;
   final AudioItem item;

   InfoLoadCallback(Audio94046 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   public final void onTrackInfo(TrackInfo details) {
      this.player.removeDialog(3);
      this.player.pendingItem = null;
      this.player.trackInfoTitle = this.item.getTitle();
      // A null result still opens the dialog, with artist, album and year set to empty strings
      // rather than null.
      if(details != null) {
         this.player.trackInfoArtist = details.getArtist();
         this.player.trackInfoAlbum = details.getAlbum();
         this.player.trackInfoYear = details.getYear();
      } else {
         this.player.trackInfoArtist = "";
         this.player.trackInfoAlbum = "";
         this.player.trackInfoYear = "";
      }

      this.player.trackInfoShoutcast = "";
      this.player.trackInfoDescription = this.item.getDescription();
      // ScrollRunnable4 scrolls to this value, so 0 makes the info text start at the top.
      this.player.trackInfoScrollY = 0;
      this.player.showingTrackInfo = true;
      this.player.currentTask = null;
      this.player.showDialog(2);
   }
}
