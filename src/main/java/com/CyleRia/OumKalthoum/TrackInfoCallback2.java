/*
 * Fills the activity's track-info fields from a lookup result for one item and opens dialog 2,
 * after removing dialog 3 and clearing the pending track and task references.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallback2 implements TrackInfoListener2 {
    final Audio95493 activity;
    final AudioItem item;

    TrackInfoCallback2(Audio95493 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.pendingTrack = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result gives empty artist, album and year; title and description come from the
        // item either way, and trackInfoShoutcast is cleared in both cases.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.trackInfoDialogShown = true;
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
