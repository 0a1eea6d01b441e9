/*
 * Handles one item's metadata request: a result is passed with the item to postTrackInfo, and
 * error codes -3 and -1 store the failing URL in lastHtml.
 */
package com.CyleRia.OumKalthoum;

/**
 * Passes a live stream's metadata to Audio95482; a failed request records the URL so it isn't
 * asked again.
 */
final class Audio95482MetadataCallback implements LoadListener {
    final Audio95482 audio;
    final AudioItem item;

    Audio95482MetadataCallback(Audio95482 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Any other error code leaves lastHtml as it was.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastHtml = url;
                break;
        }
    }
}
