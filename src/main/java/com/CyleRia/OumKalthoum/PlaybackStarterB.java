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
        audio.resetTrackInfo();
        // The dialog is prepared before the fields are filled here.
        audio.prepareTrackInfoDialog();
        audio.trackInfoTitle = item.c();
        // Artist, album and year are always blank on this path.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.d();
        audio.refreshTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
