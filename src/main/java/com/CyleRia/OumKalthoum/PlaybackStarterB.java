package com.CyleRia.OumKalthoum;

/**
 * Shows the track info dialog using only the item's own details
 */
final class PlaybackStarterB implements Runnable {
    final Audio95502 audio;
    final AudioItem item;

    PlaybackStarterB(Audio95502 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 goes first so only the info dialog 2 stays visible.
        audio.removeDialog(3);
        audio.currentItem = null;
        // The task is dropped before the fields are filled here.
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // Artist, album and year are always blank on this path.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
