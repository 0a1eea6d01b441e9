/*
 * Resets the Audio95495 screen's track-info state for one item and opens dialog 2. Dialog 3 is
 * removed, pendingTrackItem and currentTask are cleared, and every track-info field is assigned
 * before showDialog(2).
 */
package com.CyleRia.OumKalthoum;

/**
 * Opens the track info dialog with only title and description known, all other fields empty.
 */
final class ShowTrackInfoRunnable2 implements Runnable {

    final Audio95495 audio;

    final AudioItem item;

    ShowTrackInfoRunnable2(Audio95495 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        // With currentTask cleared, a later cancel of the dialog finds no task and does nothing.
        this.audio.currentTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Every field is set before showDialog, so none keeps text from an item shown earlier.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
