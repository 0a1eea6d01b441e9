package com.CyleRia.OumKalthoum;

/**
 * Plays an item with its loaded stream metadata, then opens the track info dialog linked to it.
 */
final class PlayItemRunnable3 implements Runnable {
    final Audio95487 audio;
    final AudioItem item;
    final StreamMetadata track;

    PlayItemRunnable3(Audio95487 audio, AudioItem item, StreamMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    public final void run() {
        this.audio.removeDialog(3);
        // The info fields are filled before the dialog is built, so the dialog shows the new item.
        this.audio.setTrackInfo(this.item, this.track);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.trackInfoDescription = this.item.getDescription();
    }
}
