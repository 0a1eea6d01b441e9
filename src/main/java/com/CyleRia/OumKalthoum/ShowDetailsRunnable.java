/*
 * Shows plain details for an item. It removes dialog 3, clears loadTask and pendingItem, takes the
 * title and description from the item, blanks artist, album, year and shoutcast, resets the scroll
 * and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class ShowDetailsRunnable implements Runnable {
    final Audio95478 owner;
    final AudioItem item;

    ShowDetailsRunnable(Audio95478 a, AudioItem i) {
        owner = a;
        item = i;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.loadTask = null;
        owner.pendingItem = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
