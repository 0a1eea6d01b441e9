package com.CyleRia.OumKalthoum;

/**
 * Wrapper to pass item to info result callback
 */
final class InfoResultCallback implements TrackInfoListener2 {
    final Audio95501 audio;
    final AudioItem item;

    InfoResultCallback(Audio95501 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        // Dismiss dialog 3 before showing dialog 2 so the two never stack.
        audio.removeDialog(3);
        // Clear old fields first so nothing from a previous track survives into this one.
        audio.resetTrackInfo();
        audio.trackInfoTitle = item.c();

        // A null result still shows the dialog, with the item's own title and detail and blank
        // artist, album and year.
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
        // Runs after the fields are set, then dialog 2 is shown with them.
        audio.prepareTrackInfoDialog();
        audio.showDialog(2);
    }
}
