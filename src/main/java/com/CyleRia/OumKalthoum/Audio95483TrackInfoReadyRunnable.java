package com.CyleRia.OumKalthoum;

/**
 * Closes dialog 3, fills the track info from stream metadata, shows dialog 2, then checks the
 * item's key with hasChangedHtml, whose result is not used; no load is started.
 */
final class Audio95483TrackInfoReadyRunnable implements Runnable {
    final Audio95483 audio;
    final AudioItem item;
    final StreamMetadata source;
    Audio95483TrackInfoReadyRunnable(Audio95483 audio, AudioItem item, StreamMetadata source) {
        this.audio = audio;
        this.item = item;
        this.source = source;
    }
    @Override
    public void run() {
        audio.removeDialog(3);
        audio.fillTrackInfo(item, source);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        String key = item.getUrl();
        audio.hasChangedHtml(key);
    }
}
