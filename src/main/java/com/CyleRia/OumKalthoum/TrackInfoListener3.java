/*
 * Receives a tag result for Audio95479. It drops progress dialog 3 and clears loadTask and
 * pendingItem. It then fills the info fields from the item's title and description and the tags,
 * and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio95479's track info fields from a tag lookup result and opens dialog 2.
 */
final class TrackInfoListener3 implements TrackInfoListener2 {
    final Audio95479 owner;
    final AudioItem item;

    TrackInfoListener3(Audio95479 a, AudioItem i) {
        owner = a;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        // Both references are cleared before the fields are written, so the finished load is
        // forgotten even though dialog 2 still opens.
        owner.loadTask = null;
        owner.pendingItem = null;
        owner.trackInfoTitle = item.getTitle();
        // A null result gives empty artist, album and year rather than leaving old values.
        if (info != null) {
            owner.trackInfoArtist = info.getArtist();
            owner.trackInfoAlbum = info.getAlbum();
            owner.trackInfoYear = info.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Tags have no stream statistics, so the shoutcast field is emptied.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // Opens the dialog scrolled to the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
