/*
 * Opens the track-info dialog for an item with no fetched metadata: it removes dialog 3, clears
 * the info task and pending item, fills the info fields from the item alone, resets scrolling and
 * shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class ShowTrackRunnable4 implements Runnable {
    final Audio94055 player;
    final AudioItem item;

    ShowTrackRunnable4(Audio94055 audio, AudioItem audioitem) {
        player = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Shows the dialog with only the title and description, with metadata fields emptied.
        player.removeDialog(3);
        player.infoTask = null;
        player.pendingItem = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
