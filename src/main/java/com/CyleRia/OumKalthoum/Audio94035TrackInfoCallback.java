/*
 * Receives the fetched TrackInfo for one item, removes dialog 3, copies title and description from
 * the item and the other fields from the result, then shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class Audio94035TrackInfoCallback implements TrackInfoListener2 {
    final AudioItem item;
    final Audio94035 audio;

    Audio94035TrackInfoCallback(Audio94035 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingTrack = null;

        audio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog: artist, album and year become empty strings, while
        // title and description still come from the item.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        // Scroll position is reset to 0 so the new info is not shown at an offset kept from an
        // earlier item.
        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.infoLoadTask = null;
        audio.showDialog(2);
    }
}
