/*
 * Runs as the callback for one AudioItem's tag lookup; it writes the shared trackInfo fields and
 * only then shows the dialog.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio94039's track info fields from a track's tags and opens the track info dialog after
 * removing the "getting track info" dialog.
 */
final class Audio94039TagInfoListener implements TrackInfoListener2 {
    final Audio94039 audio;
    final AudioItem item;

    Audio94039TagInfoListener(Audio94039 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(Audio94039.GETTING_TRACK_INFO_DIALOG);
        // Clearing the pending item and the task marks the request as finished.
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null trackInfo blanks artist, album and year, so no values from an earlier track
        // remain.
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
        // Each newly shown track starts at the top of the scroll view.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(Audio94039.TRACK_INFO_DIALOG);
    }
}
