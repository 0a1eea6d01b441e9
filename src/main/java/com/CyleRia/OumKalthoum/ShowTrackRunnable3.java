/*
 * Shows track info once an item's StreamMetadata is ready. It removes dialog 3, fills the fields
 * through fillTrackInfo, resets the scroll and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class ShowTrackRunnable3 implements Runnable {
   final StreamMetadata result;
   final Audio94047 player;
   final AudioItem item;

   ShowTrackRunnable3(Audio94047 player, AudioItem item, StreamMetadata result) {
      this.player = player;
      this.item = item;
      this.result = result;
   }

   public final void run() {
      this.player.removeDialog(3);
      Audio94047.fillTrackInfo(this.player, this.item, this.result);
      Audio94047.resetTrackInfoScroll(this.player);
      this.player.showingTrackInfo = true;
      this.player.showDialog(2);
      // checkNewHtml runs after the dialog has been requested and receives the item's id.
      Audio94047.checkNewHtml(this.player, this.item.getId());
   }
}
