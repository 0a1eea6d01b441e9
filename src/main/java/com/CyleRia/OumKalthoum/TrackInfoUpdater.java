/*
 * Shows track info built only from the item: the title and description come from it, and artist,
 * album, year and shoutcast are empty. Dialog 3, the pending item and the info task are cleared
 * first, then dialog 2 opens at the top.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoUpdater implements Runnable {
  TrackInfoUpdater(final Audio95500 player, final AudioItem audioItem) {
    this.player = player;
    this.item = audioItem;
  }

  @Override
  public final void run() {
    player.removeDialog(3);
    player.pendingItem = null;

    player.infoTask = null;
    player.trackInfoTitle = item.getTitle();
    player.trackInfoArtist = "";
    player.trackInfoAlbum = "";
    player.trackInfoYear = "";
    player.trackInfoShoutcast = "";
    player.trackInfoDescription = item.getDescription();

    player.scrollY = 0;
    player.showingTrackInfo = true;

    player.showDialog(2);
  }

  final Audio95500 player;

  final AudioItem item;
}
