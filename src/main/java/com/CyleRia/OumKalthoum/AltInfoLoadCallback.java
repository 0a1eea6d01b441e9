/*
 * Turns a TrackInfo result for one item into the Audio94047 track-info fields and then opens
 * dialog 2. Before that it removes dialog 3 and clears the player's pending item and current task.
 */
package com.CyleRia.OumKalthoum;

final class AltInfoLoadCallback implements TrackInfoListener2 {
   final Audio94047 player;
   final AudioItem item;

   AltInfoLoadCallback(Audio94047 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   public final void onTrackInfo(TrackInfo details) {
      this.player.removeDialog(3);
      Audio94047.clearPendingItem(this.player);
      // The title and description always come from the item itself, so they are filled even when
      // no details arrived.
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
      Audio94047.resetTrackInfoScroll(this.player);
      // Every field is assigned before showDialog(2) is called.
      this.player.showingTrackInfo = true;
      Audio94047.clearCurrentTask(this.player);
      this.player.showDialog(2);
   }
}
