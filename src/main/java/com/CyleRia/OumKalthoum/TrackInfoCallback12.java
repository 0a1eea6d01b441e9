/*
 * Delivers a file's tags to Audio94054. It clears metadataTask and pendingItem, fills the fields
 * that dialog 2 shows from the item and the tags, and swaps progress dialog 3 for dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio94054's track info fields from the loaded tags and shows dialog 2 in place of
 * dialog 3.
 */
final class TrackInfoCallback12 implements TrackInfoListener2 {
    final Audio94054 activity;
    final AudioItem item;

    TrackInfoCallback12(Audio94054 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        // The finished task and its item are dropped first, so the activity keeps no reference to
        // either once the dialog is up.
        activity.metadataTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // A file has no stream statistics, so the shoutcast line is emptied.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Starts the new dialog scrolled to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
