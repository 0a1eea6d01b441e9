/*
 * Fills the track-info fields of Audio95412 for one item once its TrackInfo arrives, then swaps
 * dialog 3 for dialog 2 and marks the info as showing.
 */
package com.CyleRia.OumKalthoum;

final class AltTrackInfoCallback implements TrackInfoListener2 {

    final Audio95412 audio;

    final AudioItem syncItem;

    AltTrackInfoCallback(Audio95412 audio, AudioItem item) {
        this.audio = audio;
        this.syncItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.syncItem.getTitle();
        // A null metadata result still shows the dialog, with artist, album and year as empty
        // strings and only the item's own title and description filled.
        if(metadata != null) {
            this.audio.trackInfoArtist = metadata.getArtist();
            this.audio.trackInfoAlbum = metadata.getAlbum();
            this.audio.trackInfoYear = metadata.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        // The Shoutcast field is always cleared here, and the scroll offset goes back to 0 for
        // AltScrollToPositionRunnable to read.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.syncItem.getDescription();
        this.audio.trackInfoScrollY = 0;
        // The task and pending item are cleared and every field is set before showDialog(2) is
        // called.
        this.audio.showingTrackInfo = true;
        this.audio.pendingTrackItem = null;
        this.audio.showDialog(2);
    }
}
