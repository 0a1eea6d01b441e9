/*
 * Load listener for one AudioItem. onItemReady hands the item and its metadata to
 * Audio94047.postTrackInfo. onError stores the source in the player's lastHtml only for codes -3
 * and -1; code -2 and every other code leave the player unchanged.
 */
package com.CyleRia.OumKalthoum;

final class AltItemLoadCallback implements LoadListener {
   final Audio94047 player;
   final AudioItem item;

   AltItemLoadCallback(Audio94047 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   public final void onError(String source, int code) {
      String message = "onError: " + code + " for: " + source;
      switch(code) {
      case -3:
      case -1:
         this.player.lastHtml = source;
      case -2:
      default:
     }
   }

   public final void onItemReady(StreamMetadata metadata) {
      Audio94047.postTrackInfo(this.player, this.item, metadata);
   }
}
