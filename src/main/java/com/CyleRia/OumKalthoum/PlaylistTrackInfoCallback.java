/*
 * Once tags are read, this closes loading dialog 3, fills the owner's track-info fields from the
 * item and the tags, and opens dialog 2. The pending item and the load task are both cleared along
 * the way.
 */
package com.CyleRia.OumKalthoum;

/** Shows the Audio95499 track-info dialog once the item's tags have been read. */
final class PlaylistTrackInfoCallback implements TrackInfoListener2 {
    final Audio95499 owner;
    final AudioItem item;

    PlaylistTrackInfoCallback(Audio95499 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo tags) {
        owner.removeDialog(3);
        owner.pendingTrackInfoItem = null;
        owner.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty tag fields instead of values left over
        // from a previously shown item.
        if (tags != null) {
            owner.trackInfoArtist = tags.getArtist();
            owner.trackInfoAlbum = tags.getAlbum();
            owner.trackInfoYear = tags.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        // The task reference is dropped only after every field and the showing flag are set, right
        // before dialog 2 is shown.
        owner.metadataLoadTask = null;
        owner.showDialog(2);
    }
}
