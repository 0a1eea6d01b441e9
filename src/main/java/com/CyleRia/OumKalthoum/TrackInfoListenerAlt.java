/*
 * Takes the result of a track info lookup for one item and fills the Audio95496 screen's
 * track-info fields before opening dialog 2. Title and description always come from the stored
 * AudioItem.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoListenerAlt implements TrackInfoListener2 {

    final Audio95496 audio;

    final AudioItem item;

    TrackInfoListenerAlt(Audio95496 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings, but the dialog still
        // opens.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // currentTask is cleared last before showing, so a cancel after this point finds no task.
        this.audio.currentTask = null;
        this.audio.showDialog(2);
    }
}
