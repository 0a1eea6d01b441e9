/*
 * Passes load results to the player: ready stream metadata goes to postTrackInfo with the item,
 * and an error code of -3 or -1 stores the url in lastHtml; other codes change nothing.
 */
package com.CyleRia.OumKalthoum;

final class TrackPreparationListener implements LoadListener {
  TrackPreparationListener(final Audio95500 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onItemReady(final StreamMetadata streamMetadata) {
    player.postTrackInfo(item, streamMetadata);
  }

  @Override
  public final void onError(final String url, final int errorCode) {
    final String logMessage = "onError: " + errorCode + " for: " + url;

    switch (errorCode) {
    case -3:
    case -1:
      player.lastHtml = url;
      break;

    default:
      break;
    }
  }

  final Audio95500 player;

  final AudioItem item;
}
