/*
 * Opens dialog 2 for one item without any fetched metadata: it clears pendingItem and currentTask,
 * takes title and description from the item, and blanks every other track-info field.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoRunnable7 implements Runnable {

    final Audio94060 audio;

    final AudioItem populateItem;

    TrackInfoRunnable7(Audio94060 audio, AudioItem item) {
        this.audio = audio;
        this.populateItem = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.currentTask = null;
        this.audio.mTrackInfoTitle = this.populateItem.getTitle();
        // Same result as TrackInfoCallback7 given null metadata; artist, album, year and Shoutcast
        // become empty strings, not null.
        this.audio.mTrackInfoArtist = "";
        this.audio.mTrackInfoAlbum = "";
        this.audio.mTrackInfoYear = "";
        this.audio.mTrackInfoShoutcast = "";
        this.audio.mTrackInfoDescription = this.populateItem.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.mShowingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
