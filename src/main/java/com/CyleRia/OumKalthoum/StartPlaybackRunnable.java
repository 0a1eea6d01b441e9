package com.CyleRia.OumKalthoum;

/**
 * Plays the item with its metadata, then opens the track info dialog linked to the item.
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
        // Playback starts before the dialog is built, so it reflects the new item.
        this.audio.playItem(this.item, this.track);
        this.audio.createTrackInfoDialog();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // Set after showDialog, so it applies to the new dialog.
        this.audio.setTrackInfoLink(this.item.getId());
    }
}
