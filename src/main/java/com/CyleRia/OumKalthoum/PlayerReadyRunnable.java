package com.CyleRia.OumKalthoum;

/**
 * Closes dialog 3, fills the track info from stream metadata, shows dialog 2, then checks the
 * item's id against the last failed one.
 */
final class PlayerReadyRunnable implements Runnable {
    final Audio95485 audio;
    final AudioItem item;
    final StreamMetadata source;
    PlayerReadyRunnable(Audio95485 audio, AudioItem item, StreamMetadata source) {
        this.audio = audio;
        this.item = item;
        this.source = source;
    }
    @Override
    public void run() {
        audio.removeDialog(3);
        Audio95485.applyStreamMetadata(audio, item, source);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewHtml(item.getId());
    }
}
