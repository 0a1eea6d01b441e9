/*
 * Opens dialog 2 for an item with no fetched track info on the Audio94041 screen. It closes dialog
 * 3, clears the fetch state, uses the item's title and description, blanks the other fields, and
 * resets the scroll to the top.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoUpdaterCopy implements Runnable {
    final Audio94041 audio;
    final AudioItem item;

    TrackInfoUpdaterCopy(Audio94041 audio2, AudioItem item2) {
        this.audio = audio2;
        this.item = item2;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.gettingTrackItem = null;
        this.audio.infoTask = null;

        this.audio.infoTitle = this.item.getTitle();
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoYear = "";
        this.audio.infoShoutcast = "";
        this.audio.infoDescription = this.item.getDescription();

        this.audio.infoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }

}
