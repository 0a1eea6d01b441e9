/*
 * Load listener for one AudioItem. A successful load passes the item and its StreamMetadata to
 * Audio95483.showTrackInfo, while an error with code -3 or -1 stores the failing URL in the shared
 * lastHtml field.
 */
package com.CyleRia.OumKalthoum;

/**
 * Shows the track info once stream metadata is loaded; remembers the page that failed.
 */
final class Audio95483MetadataCallback implements LoadListener {
    final Audio95483 audio;
    final AudioItem item;
    Audio95483MetadataCallback(Audio95483 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    @Override
    public void onItemReady(StreamMetadata source) {
        audio.showTrackInfo(item, source);
    }
    @Override
    public void onError(String sourceUrl, int errorCode) {
        // msg is built but not used.
        String msg = "onError: " + errorCode + " for: " + sourceUrl;
        // Every other error code is ignored and leaves lastHtml as it was.
        switch (errorCode) {
        case -3:
        case -1:
            audio.lastHtml = sourceUrl;
            break;
        default:
            break;
        }
    }
}
