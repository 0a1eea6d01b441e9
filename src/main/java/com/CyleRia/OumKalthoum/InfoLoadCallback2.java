/*
 * Takes the result of a track-info lookup and fills the activity's trackInfo fields from it and
 * from the stored item. It then clears the task and pending item, resets the scroll and shows
 * dialog 2 after removing dialog 3.
 */
package com.CyleRia.OumKalthoum;

/**
 * Handles loaded track info.
 */
final class InfoLoadCallback2 implements TrackInfoListener2 {
    final Audio94052 audio;
    final AudioItem item;

    InfoLoadCallback2(Audio94052 service, AudioItem audioItem) {
        audio = service;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null info sets artist, album and year to empty strings rather than null. Title and
        // description come from the item in either case.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
