package com.CyleRia.OumKalthoum;

/**
 * Fills the track info from the item and its metadata, then opens the track info dialog.
 */
final class StartPlaybackRunnable implements Runnable {
    final Audio95488 audio;
    final AudioItem item;
    final StreamMetadata track;

    StartPlaybackRunnable(Audio95488 audio, AudioItem item, StreamMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    public final void run() {
        this.audio.removeDialog(3);
        // The info fields are filled before the dialog is built, so it reflects the new item.
        this.audio.setTrackInfo(this.item, this.track);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // Set after showDialog, so it applies to the new dialog.
        this.audio.differsFromLastHtml(this.item.getId());
    }
}
