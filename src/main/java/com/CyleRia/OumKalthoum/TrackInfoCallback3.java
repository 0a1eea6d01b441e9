/*
 * Handles a finished info lookup for an item. It clears dialog 3, pendingItem and infoTask, fills
 * the track info fields from the item and the returned info, and opens dialog 2 with the scroll
 * reset to the top.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallback3 implements TrackInfoListener2 {
  TrackInfoCallback3(final Audio95500 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    player.removeDialog(3);
    player.pendingItem = null;

    player.trackInfoTitle = item.getTitle();

    // A null info sets artist, album and year to empty strings, so values from a previous item are
    // not kept.
    if (info != null) {
      player.trackInfoArtist = info.getArtist();
      player.trackInfoAlbum = info.getAlbum();
      player.trackInfoYear = info.getYear();
    } else {
      player.trackInfoArtist = "";
      player.trackInfoAlbum = "";
      player.trackInfoYear = "";
    }

    player.trackInfoShoutcast = "";
    player.trackInfoDescription = item.getDescription();

    player.scrollY = 0;
    player.showingTrackInfo = true;

    player.infoTask = null;
    player.showDialog(2);
  }

  final Audio95500 player;

  final AudioItem item;
}
