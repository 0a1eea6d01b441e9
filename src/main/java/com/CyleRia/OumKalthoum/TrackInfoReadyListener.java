/*
 * Receives the track info for one item and turns it into the fields of dialog 2. It closes dialog
 * 3, takes the title and description from the item and the artist, album and year from the result,
 * resets the scroll, then shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoReadyListener implements TrackInfoListener2 {
    final Audio95483 audio;
    final AudioItem item;
    TrackInfoReadyListener(Audio95483 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingTrack = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with only the title and description filled and the other
        // fields blank.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The shoutcast field is emptied whichever branch ran.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The load task is cleared only after the fields are filled, just before the dialog opens.
        audio.metadataLoadTask = null;
        audio.showDialog(2);
    }
}
