/*
 * Carries one playlist item through an asynchronous metadata load. On success, the item and its
 * metadata go to the activity's showTrackInfo. On failure, only the failing URL is stored in
 * lastBad7Html, and the error code is dropped.
 */
package com.CyleRia.OumKalthoum;

/**
 * Passes a live stream's metadata to Audio95476; a failed request records the URL so it isn't
 * asked again.
 */
final class Audio95476MetadataCallback implements LoadListener {
    final Audio95476 audio;
    final AudioItem item;

    Audio95476MetadataCallback(Audio95476 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        audio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        audio.lastBad7Html = url;
    }
}
