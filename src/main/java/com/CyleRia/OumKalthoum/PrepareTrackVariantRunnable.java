/*
 * Shows track info once stream metadata is ready: it removes dialog 3, fills the info through
 * setStreamTrackInfo, resets trackInfoScrollY to the top, and opens dialog 2 titled with the
 * item's id.
 */
package com.CyleRia.OumKalthoum;

final class PrepareTrackVariantRunnable implements Runnable {
  PrepareTrackVariantRunnable(final Audio95501 player, final AudioItem item,
      final StreamMetadata metadata) {
    this.player = player;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run() {
    player.removeDialog(3);
    player.setStreamTrackInfo(item, metadata);
    player.trackInfoScrollY = 0;
    player.showingTrackInfo = true;
    player.showDialog(2);

    // Set the title from the item's key
    player.setTrackTitle(item.getId());
  }

  final Audio95501 player;

  final AudioItem item;

  final StreamMetadata metadata;
}
