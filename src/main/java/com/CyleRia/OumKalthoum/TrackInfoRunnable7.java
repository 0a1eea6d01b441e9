package com.CyleRia.OumKalthoum;

/**
 * Shows dialog 2 with only the title and URL of the item, for when no details can be fetched.
 */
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
        Audio94060.clearTrackInfoTask(this.audio);
        Audio94060.prepareTrackInfoView(this.audio);
        this.audio.trackInfoTitle = this.populateItem.getTitle();
        // Artist, album, year and shoutcast text are blanked so values from an earlier item never
        // show.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoStreamUrl = this.populateItem.getUrl();
        Audio94060.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
