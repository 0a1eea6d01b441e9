/*
 * Completion callback for a track info load. It dismisses progress dialog 3 and clears the pending
 * item. It takes the title and description from the item and the artist, album and year from the
 * TrackInfo, clears the info task, and opens dialog 2 with the scroll offset reset.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio94051's track info fields from a track's tags and opens dialog 2 after removing the
 * progress dialog 3.
 */
final class Audio94051TrackInfoCallback implements TrackInfoListener2 {
    final Audio94051 audio;
    final AudioItem item;

    Audio94051TrackInfoCallback(Audio94051 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio94051.clearPendingItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and year blank instead of failing.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The stream statistics section is always blank on this path, since there is no stream
        // metadata here.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio94051.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio94051.clearInfoTask(audio);
        audio.showDialog(2);
    }
}
