package com.CyleRia.OumKalthoum;

/**
 * Shows the track info dialog using only the item's own details
 */
final class PlaybackStarter implements Runnable {
    final Audio95501 audio;
    final AudioItem item;

    PlaybackStarter(Audio95501 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 goes first so only the info dialog 2 remains visible.
        audio.removeDialog(3);
        audio.pendingItem = null;
        // Unlike InfoResultCallback, the task is dropped before the fields are filled.
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // Artist, album and year are always blank on this path.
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
