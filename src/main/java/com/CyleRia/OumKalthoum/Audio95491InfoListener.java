/*
 * Handles the track-info result for one item. It clears the pending fetch state, fills the
 * activity's track-info fields from the item and the returned info, and then opens dialog id 2.
 */
package com.CyleRia.OumKalthoum;

final class Audio95491InfoListener implements TrackInfoListener2 {
    final private Audio95491 audio;
    final private AudioItem item;

    Audio95491InfoListener(Audio95491 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            // A null result leaves artist, album and year as empty strings rather than null.
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Each newly shown dialog starts scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
