package com.CyleRia.OumKalthoum;

/**
 * Opens the track info dialog with only title and location known, all other fields empty.
 */
final class ShowTrackInfoRunnable2 implements Runnable {

    final Audio95495 audio;

    final AudioItem item;

    ShowTrackInfoRunnable2(Audio95495 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 goes first, matching the order used when full info arrives.
        this.audio.removeDialog(3);
        Audio95495.access$5000(this.audio);
        Audio95495.access$5300(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoLocation = this.item.getLocation();
        Audio95495.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
