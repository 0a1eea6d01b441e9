package com.CyleRia.OumKalthoum;

/**
 * Second wrapper to pass item to info result callback
 */
final class SecondInfoResultCallback implements TrackInfoListener2 {
    final Audio95502 audio;
    final AudioItem item;

    SecondInfoResultCallback(Audio95502 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 goes first so it does not stay under dialog 2.
        audio.removeDialog(3);
        // The pending item is cleared first.
        audio.currentItem = null;
        audio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        // The finished task is dropped after the fields are set, right before dialog 2 is shown.
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
