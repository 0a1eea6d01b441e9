package com.CyleRia.OumKalthoum;

/**
 * Closes dialog 3, fills the track info from stream metadata, shows dialog 2, then starts a
 * metadata load for the item's key.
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
        Audio95485.loadTrackInfo(audio, item, source);
        Audio95485.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        String key = item.getKey();
        Audio95485.startMetadataLoad(audio, key);
    }
}
