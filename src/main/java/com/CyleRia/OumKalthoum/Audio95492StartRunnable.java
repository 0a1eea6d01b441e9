/*
 * Opens dialog id 2 for one item without fetched details. It dismisses dialog id 3, clears the
 * pending fetch state, takes title and description from the item, and blanks artist, album, year
 * and shoutcast.
 */
package com.CyleRia.OumKalthoum;

final class Audio95492StartRunnable implements Runnable {
    final private Audio95492 audio;
    final private AudioItem item;

    Audio95492StartRunnable(Audio95492 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTask = null;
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
