/*
 * Turns a finished track info lookup for one Audio95487 item into dialog 2. It removes dialog 3,
 * fills the title, artist, album, year and description, resets the scroll, and sets the flag and
 * clears the task before showing.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallbackImpl implements TrackInfoListener2 {
    final Audio95487 audio;
    final AudioItem item;

    TrackInfoCallbackImpl(Audio95487 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo result) {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (result != null) {
            this.audio.trackInfoArtist = result.getArtist();
            this.audio.trackInfoAlbum = result.getAlbum();
            this.audio.trackInfoYear = result.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Shoutcast info never comes from this lookup, so it is always blank.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.currentTask = null;
        this.audio.showDialog(2);
    }
}
