/*
 * Opens dialog 2 for one item without any fetched metadata: it clears the task and pending item,
 * takes title and description from the item, and blanks every other track-info field.
 */
package com.CyleRia.OumKalthoum;

final class AltTrackInfoRunnable implements Runnable {

    final Audio95412 audio;

    final AudioItem populateItem;

    AltTrackInfoRunnable(Audio95412 audio, AudioItem item) {
        this.audio = audio;
        this.populateItem = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.pendingTrackItem = null;
        this.audio.trackInfoTitle = this.populateItem.getTitle();
        // Same result as AltTrackInfoCallback given null metadata; artist, album, year and
        // Shoutcast become empty strings, not null.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.populateItem.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
