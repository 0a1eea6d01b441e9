/*
 * Once tags are read, this closes loading dialog 3, fills the owner's track-info fields from the
 * item and the tags, and opens dialog 2. Owner helpers access$5000, access$4600 and access$5300
 * are called at set points in between.
 */
package com.CyleRia.OumKalthoum;

/** Shows the track-info dialog once the item's tags have been read. */
final class TrackInfoReadyCallback3 implements TrackInfoListener2 {
    final Audio95498 owner;
    final AudioItem item;

    TrackInfoReadyCallback3(Audio95498 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audio95498.access$5000(owner);
        owner.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty tag fields instead of values left over
        // from an earlier item.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio95498.access$4600(owner);
        owner.showingTrackInfo = true;
        // Unlike in ShowTrackRunnable2, access$5300 runs only after every field and the showing
        // flag are set, just before dialog 2 is shown.
        Audio95498.access$5300(owner);
        owner.showDialog(2);
    }
}
