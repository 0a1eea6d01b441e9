/*
 * Opens dialog 2 for an item without fetched track info. It closes dialog 3 and clears the fetch
 * state, takes title and description from the item, blanks artist, album, year and Shoutcast, and
 * scrolls to the top.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoUpdater2 implements Runnable {
    final Audio94040 audio;
    final AudioItem item;

    TrackInfoUpdater2(Audio94040 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.gettingTrackItem = null;
        this.audio.infoTask = null;

        this.audio.infoTitle = this.item.getTitle();
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoYear = "";
        this.audio.infoShoutcast = "";
        this.audio.infoDescription = this.item.getDescription();

        this.audio.infoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }

}
