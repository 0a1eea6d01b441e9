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
    public final void onInfo(TrackInfo trackInfo) {
        // Dialog 3 goes first so it does not stay under dialog 2.
        audio.removeDialog(3);
        // Clear old fields so no earlier track's data shows.
        audio.resetTrackInfo();
        audio.trackInfoTitle = item.c();

        // A null result still opens the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.c();
            audio.trackInfoAlbum = trackInfo.d();
            audio.trackInfoYear = trackInfo.e();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.d();
        audio.refreshTrackInfoViews();
        audio.showingTrackInfo = true;
        // Prepared after the fields are set, right before dialog 2 is shown.
        audio.prepareTrackInfoDialog();
        audio.showDialog(2);
    }
}
