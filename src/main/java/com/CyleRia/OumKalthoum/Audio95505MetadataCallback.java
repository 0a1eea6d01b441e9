/*
 * Passes a metadata load on to Audio95505: on success, showTrackMetadata gets the metadata
 * together with the item this callback was built for.
 */
package com.CyleRia.OumKalthoum;

/**
 * Receives a live stream's metadata for the track info dialog; a URL that gave no page is kept
 * in lastHtml so that it is not fetched again.
 */
final class Audio95505MetadataCallback implements LoadListener {
    final Audio95505 audio;
    final AudioItem item;

    Audio95505MetadataCallback(Audio95505 instance, AudioItem track) {
        audio = instance;
        item = track;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        audio.showTrackMetadata(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only error codes -3 and -1 record the url in lastHtml; every other code is ignored and
        // leaves lastHtml as it was.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
