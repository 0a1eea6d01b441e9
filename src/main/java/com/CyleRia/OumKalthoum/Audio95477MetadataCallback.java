/*
 * Holds the activity and the one item a metadata request was made for. A result goes to
 * updateTrackInfo together with that item.
 */
package com.CyleRia.OumKalthoum;

/**
 * Passes a live stream's metadata to Audio95477; a failed request records the URL so it isn't
 * asked again.
 */
final class Audio95477MetadataCallback implements LoadListener {
    final Audio95477 audio;
    final AudioItem item;

    Audio95477MetadataCallback(Audio95477 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        audio.updateTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only the failing URL is kept, overwriting any earlier one; errorCode is ignored.
        audio.lastMetadataHtml = url;
    }
}
