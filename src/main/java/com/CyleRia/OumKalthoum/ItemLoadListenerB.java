/*
 * Receives the load result for one item. On success it passes the item and its metadata to
 * audio.postTrackInfo. On error it may keep the message in audio.lastBadHtml.
 */
package com.CyleRia.OumKalthoum;

/**
 * Wrapper to pass item to onLoaded callback
 */
final class ItemLoadListenerB implements LoadListener {
    final Audio95502 audio;
    final AudioItem item;

    ItemLoadListenerB(Audio95502 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String message, int kind) {
        String logMessage = "onError: " + kind + " for: " + message;
        // Only kinds -3 and -1 store the message. Any other kind leaves lastBadHtml as it was, and
        // logMessage is built either way.
        switch (kind) {
            case -3:
            case -1:
                audio.lastBadHtml = message;
                break;
            default:
                break;
        }
    }
}
