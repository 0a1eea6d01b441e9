/*
 * Takes fetched track info for an item, closes dialog 3 and clears gettingTrackItem and infoTask.
 * It then fills the Audio94040 screen's info fields and opens dialog 2 scrolled to the top. Title
 * and description always come from the item, and infoShoutcast is always blanked. A null result
 * leaves artist, album and year empty instead of failing.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallback4 implements TrackInfoListener2 {
    final Audio94040 audio;
    final AudioItem item;

    TrackInfoCallback4(Audio94040 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo2) {
        this.audio.removeDialog(3);
        this.audio.gettingTrackItem = null;

        this.audio.infoTitle = this.item.getTitle();
        if (trackInfo2 != null) {
            this.audio.infoArtist = trackInfo2.getArtist();
            this.audio.infoAlbum = trackInfo2.getAlbum();
            this.audio.infoYear = trackInfo2.getYear();
        } else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum = "";
            this.audio.infoYear = "";
        }
        this.audio.infoShoutcast = "";
        this.audio.infoDescription = this.item.getDescription();

        this.audio.infoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
