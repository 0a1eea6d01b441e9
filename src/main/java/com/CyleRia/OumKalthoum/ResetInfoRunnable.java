/*
 * Shows dialog 2 using the audio item alone. It removes dialog 3, clears the info task and pending
 * item, and takes title and description from the item. Artist, album, year and shoutcast are set
 * to empty strings, and the saved scroll goes back to the top.
 */
package com.CyleRia.OumKalthoum;

/**
 * Runnable that shows track info built only from the audio item.
 */
final class ResetInfoRunnable implements Runnable {
    final Audio94052 audio;
    final AudioItem item;

    ResetInfoRunnable(Audio94052 service, AudioItem audioItem) {
        audio = service;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
