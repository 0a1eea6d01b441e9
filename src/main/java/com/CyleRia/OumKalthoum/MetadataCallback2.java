/*
 * Receives track info for one AudioItem. It closes dialog 3, clears loadTask and pendingItem,
 * fills the owner's track-info fields from the item and the info, and then opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class MetadataCallback2 implements TrackInfoListener2 {
    final Audio95478 owner;
    final AudioItem item;

    MetadataCallback2(Audio95478 a, AudioItem i) {
        owner = a;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.loadTask = null;
        owner.trackInfoTitle = item.getTitle();
        // A null info sets artist, album and year to empty strings, so values from an earlier
        // track do not carry over.
        if (info != null) {
            owner.trackInfoArtist = info.getArtist();
            owner.trackInfoAlbum = info.getAlbum();
            owner.trackInfoYear = info.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is always blanked, and the title and description always come from
        // the item itself.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingItem = null;
        owner.showDialog(2);
    }
}
