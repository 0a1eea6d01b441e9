/*
 * Receives the result of a track info lookup. It closes dialog 3, fills audio's track info fields
 * from the item and the result, and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoLoadedListener implements TrackInfoListener2 {
    final Audio95414 audio;
    final AudioItem item;

    TrackInfoLoadedListener(Audio95414 this$0, AudioItem i) {
        this.audio = this$0;
        this.item = i;
    }

    @Override // com.CyleRia.OumKalthoum.TrackInfoListener2
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.gettingTrackItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The shoutcast field is always cleared, because this path sets nothing from a stream.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.scrollY = 0;
        this.audio.showingTrackInfo = true;
        // The task reference is dropped before showDialog(2), so the dialog is built with no
        // lookup marked as running.
        this.audio.metadataTask = null;
        this.audio.showDialog(2);
    }
}
