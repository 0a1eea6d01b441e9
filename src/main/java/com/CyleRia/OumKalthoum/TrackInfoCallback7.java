/*
 * Fills the track-info fields of Audio94060 for one item when its TrackInfo arrives, then removes
 * dialog 3, marks the info as showing and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallback7 implements TrackInfoListener2 {

    final Audio94060 audio;

    final AudioItem syncItem;

    TrackInfoCallback7(Audio94060 audio, AudioItem item) {
        this.audio = audio;
        this.syncItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.mTrackInfoTitle = this.syncItem.getTitle();
        // Null metadata still opens the dialog, with artist, album and year as empty strings and
        // only the item's title and description filled.
        if(metadata != null) {
            this.audio.mTrackInfoArtist = metadata.getArtist();
            this.audio.mTrackInfoAlbum = metadata.getAlbum();
            this.audio.mTrackInfoYear = metadata.getYear();
        } else {
            this.audio.mTrackInfoArtist = "";
            this.audio.mTrackInfoAlbum = "";
            this.audio.mTrackInfoYear = "";
        }

        // The Shoutcast text is always blank here, and trackInfoScrollY goes back to 0 for
        // ScrollToPositionRunnable11 to read.
        this.audio.mTrackInfoShoutcast = "";
        this.audio.mTrackInfoDescription = this.syncItem.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.mShowingTrackInfo = true;
        // currentTask is cleared last, after every field is set and just before showDialog(2).
        this.audio.currentTask = null;
        this.audio.showDialog(2);
    }
}
