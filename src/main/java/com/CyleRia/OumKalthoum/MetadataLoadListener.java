/*
 * Receives the outcome of a stream metadata load for one item. On success it shows that item's
 * track info; error codes -3 and -1 store the given source URL in lastHtml, and other codes are
 * ignored.
 */
package com.CyleRia.OumKalthoum;

final class MetadataLoadListener implements LoadListener {
    final Audio95484 audio;
    final AudioItem item;
    MetadataLoadListener(Audio95484 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    @Override
    public void onItemReady(StreamMetadata source) {
        audio.showTrackInfo(item, source);
    }
    @Override
    public void onError(String sourceUrl, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + sourceUrl;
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
