/*
 * Shows track info once stream metadata is ready: it removes dialog 3, fills the info from the
 * item and its metadata, resets scrollY to the top, and opens dialog 2 titled with the item's id.
 */
package com.CyleRia.OumKalthoum;

final class PrepareTrackRunnable implements Runnable {
  PrepareTrackRunnable(final Audio95500 player, final AudioItem item,
      final StreamMetadata metadata) {
    this.player = player;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run() {
    player.removeDialog(3);
    player.setTrackInfo(item, metadata);
    player.scrollY = 0;
    player.showingTrackInfo = true;
    player.showDialog(2);

    // Set the title from the item's key
    player.setTrackTitle(item.getId());
  }

  final Audio95500 player;

  final AudioItem item;

  final StreamMetadata metadata;
}
