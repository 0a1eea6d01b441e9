/*
 * Receives the result of a stream metadata request for one item. Success passes the item and
 * metadata on to showTrackInfo, and failure records the failing URL in lastBad7Html.
 */
package com.CyleRia.OumKalthoum;

/**
 * Passes a live stream's metadata to Audio95475; a failed request records the URL so it isn't
 * asked again.
 */
final class Audio95475MetadataCallback implements LoadListener {
    final Audio95475 audio;
    final AudioItem item;

    Audio95475MetadataCallback(Audio95475 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        audio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // The error code is not used; only the URL is kept.
        audio.lastBad7Html = url;
    }
}
