/*
 * Handles the track info result for an item on the Audio94041 screen. It closes dialog 3 and
 * clears gettingTrackItem, copies title and description from the item and artist, album and year
 * from the result, and blanks infoShoutcast. It then opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallbackCopy implements TrackInfoListener2 {
    final Audio94041 audio;
    final AudioItem item;

    TrackInfoCallbackCopy(Audio94041 audio2, AudioItem item2) {
        this.audio = audio2;
        this.item = item2;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.gettingTrackItem = null;

        this.audio.infoTitle = this.item.getTitle();
        // A null result still opens the dialog with the item's title and description and blank other
        // fields.
        if (trackInfo != null) {
            this.audio.infoArtist = trackInfo.getArtist();
            this.audio.infoAlbum = trackInfo.getAlbum();
            this.audio.infoYear = trackInfo.getYear();
        } else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum = "";
            this.audio.infoYear = "";
        }
        this.audio.infoShoutcast = "";
        this.audio.infoDescription = this.item.getDescription();

        // The scroll position goes back to the top and infoTask is cleared before dialog 2 is
        // shown.
        this.audio.infoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
