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
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dismiss dialog 3 before showing dialog 2 so the two never stack.
        audio.removeDialog(3);
        // The pending item is cleared first.
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();

        // A null result still shows the dialog, with the item's own title and detail and blank
        // artist, album and year.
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
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The finished task is dropped, then dialog 2 is shown with the fields.
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
