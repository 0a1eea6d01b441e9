/*
 * Receives fetched info for one track, removes dialog 3, fills the activity's track-info fields
 * from the track and the info, and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class MetadataCallbackImpl implements TrackInfoListener2 {
    final Audio95416 activity;
    final AudioItem track;

    MetadataCallbackImpl(Audio95416 audio95416, AudioItem audioItem) {
        this.activity = audio95416;
        this.track = audioItem;
    }

    @Override // com.CyleRia.OumKalthoum.TrackInfoListener2
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.infoItem = null;
        this.activity.trackInfoTitle = this.track.getTitle();
        // A null info blanks artist, album and year instead of keeping the previous track's
        // values; title and description always come from the track itself.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // infoTask and infoItem are cleared, so a later cancel through
        // CancelLoadOnCancelListenerTwo finds no task and does nothing.
        this.activity.infoTask = null;
        this.activity.showDialog(2);
    }
}
