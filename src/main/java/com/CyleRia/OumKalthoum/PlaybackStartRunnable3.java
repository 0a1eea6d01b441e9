/*
 * Shows dialog 2 for an item using only its own title and description, after removing dialog 3 and
 * clearing the pending item and task.
 */
package com.CyleRia.OumKalthoum;

final class PlaybackStartRunnable3 implements Runnable {
    final Audio95414 audio;
    final AudioItem item;

    PlaybackStartRunnable3(Audio95414 this$0, AudioItem i) {
        this.audio = this$0;
        this.item = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        // Clearing the pending item and the task marks the lookup as finished.
        this.audio.gettingTrackItem = null;
        this.audio.metadataTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // The fields not taken from the item are blanked, so nothing from an earlier track shows
        // in the dialog.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.scrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
